/*
 * Builds a dialog listing camera names and, on a tap, opens a viewer activity for that camera's
 * URL. Names and URLs start as the shared lists in TcServiceCallback and are matched by position
 * with its type and online lists. createChooseDialog must run before showDialog, which builds from
 * the resulting builder, and before setAdapter, which needs the list view.
 */
package com.obbefen.m51.ipcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m51.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseDialog {
	private Context mContext = null;

	private Dialog mDialog;
	private AlertDialog.Builder mChooseDialog;
	private IpCameraAdapter mArrayAdapter;
	private List<String> itemsId = new ArrayList<String>();
	private List<String> itemsUrl = new ArrayList<String>();
	private ListView mlistView;
	private GridView mGridView;

	/**
	 * 构造函数
	 */
	public ChooseDialog(Context context) {
		this.mContext = context;
		// The shared lists themselves are assigned, not copies, so changes made through
		// TcServiceCallback show up here.
		this.itemsId = TcServiceCallback.mDisplayName;
		this.itemsUrl = TcServiceCallback.mURLInfo;
	};

	/**
	 * Replaces both lists and builds a new adapter; call setAdapter afterward to put it on an
	 * existing list view. The click handler reads itemsUrl at click time, so taps use the new URLs
	 * at once.
	 */
	public void setItem(List<String> id, List<String> uri) {
		itemsId = id;
		itemsUrl = uri;
		mArrayAdapter = new IpCameraAdapter(mContext,
				R.layout.ip_camera_list_item, itemsId);
	}

	/**
	 * 创建选择对话框
	 * 
	 */
	public void createChooseDialog() {
		mArrayAdapter = new IpCameraAdapter(mContext,
				R.layout.ip_camera_list_item, itemsId);
		mChooseDialog = new AlertDialog.Builder(mContext).setTitle(mContext
				.getString(R.string.ipcamera_dialog_title));

		mlistView = new ListView(mContext);
		mlistView.setAdapter(mArrayAdapter);
		mlistView.setBackgroundColor(Color.WHITE);
		mlistView.setCacheColorHint(0);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				String url = null;
				// A position beyond the URL list leaves url null rather than throwing.
				try {
					url = itemsUrl.get(positon);
				} catch (IndexOutOfBoundsException e) {}
				String[] auth = null;
				auth = PhoneUtils.getHttpAuthRequest(url);
				// Type 1 with status 0 opens the TCP viewer, passing auth entries 0 to 3 as
				// adminname, adminpwd, src and port. Type 0 with status 0 opens the web viewer
				// with the raw URL. Any other combination opens nothing, but the dialog still
				// closes.
				if (TcServiceCallback.mTypeIpcamera.get(positon) == 1
						&& TcServiceCallback.mOnlineIpcamera.get(positon) == 0) {
					Intent intent = null;
					switch (1) {
					case 0:
						intent = new Intent(mContext, WanscamActivity.class);
						break;
					case 1:
						intent = new Intent(mContext, WanscamTcpActivity.class);
						break;
					default:
						break;
					}
					if (auth != null) {
						try {
							intent.putExtra("src1", url);
							intent.putExtra("src", auth[2]);
							intent.putExtra("adminname", auth[0]);
							intent.putExtra("adminpwd", auth[1]);
							intent.putExtra("port", auth[3]);
							intent.putExtra("com.obbefen.com.Call_TYPE", 2);
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				} else if (TcServiceCallback.mTypeIpcamera.get(positon) == 0
						&& TcServiceCallback.mOnlineIpcamera.get(positon) == 0) {
					if (auth != null) {
						Intent intent = new Intent(mContext,
								Monitor_webcamActivity.class);
						intent.putExtra("src1", url);
						intent.putExtra("src", url);
						intent.putExtra("adminname", auth[0]);
						intent.putExtra("adminpwd", auth[1]);
						intent.putExtra("com.obbefen.com.Call_TYPE", 2);
						mContext.startActivity(intent);
					}
				}
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				;
			}
		});
		mChooseDialog.setView(mlistView);
	}

	/**
	 * Replaces mChooseDialog with a fresh builder, so createChooseDialog must run again before
	 * showDialog. The view argument only selects whether the inflated layout root is treated as a
	 * GridView or a ListView, so that root must be of the matching type. The returned dialog is
	 * not stored in mDialog, so dismissDialog does not close it.
	 */
	public Dialog createStyleDialog(View view, BaseAdapter base, int layoutId) {
		mChooseDialog = new AlertDialog.Builder(mContext);
		Dialog dialog = mChooseDialog.create();
		// 设置布局
		View main = LayoutInflater.from(mContext).inflate(layoutId, null);
		dialog.getWindow().setContentView(main);

		if (view instanceof GridView) {
			((GridView) main).setAdapter(base);
		} else if (view instanceof ListView) {
			((ListView) main).setAdapter(base);
		}

		return dialog;
	}
	public void setAdapter (){
		mlistView.setAdapter(mArrayAdapter);
		mArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示对话框
	 * 
	 */
	public void showDialog() {
		// Each call builds a new Dialog and replaces mDialog, so dismissDialog reaches only the
		// latest one.
		mDialog = mChooseDialog.create();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			System.out.println("dismissDialog");
		}
	}
}
