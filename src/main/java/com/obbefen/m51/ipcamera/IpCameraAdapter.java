/*
 * Shows each camera name in a row whose color comes from the type and online lists in
 * TcServiceCallback, read at the same position.
 */
package com.obbefen.m51.ipcamera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

import java.util.List;

public class IpCameraAdapter extends ArrayAdapter<String> {
	private int resourceId;

	public IpCameraAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused. Type 0 is black; type 1
	 * is green for status 0 and gray for status 1; other combinations keep the layout's own text
	 * color. Both lists must be at least as long as the item list, or get throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String user = getItem(position);
		LinearLayout userListItem = new LinearLayout(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resourceId, userListItem, true);

		TextView tvUsername = (TextView) userListItem
				.findViewById(R.id.ip_camera_list_item_textview);

		int status = TcServiceCallback.mOnlineIpcamera.get(position);

		int type = TcServiceCallback.mTypeIpcamera.get(position);
		if (type == 0) {
			tvUsername.setTextColor(Color.BLACK);
		} else if (type == 1) {
			if (status == 0) {
				tvUsername.setTextColor(Color.GREEN);
			} else if (status == 1) {
				tvUsername.setTextColor(Color.GRAY);
			}
		}
		tvUsername.setText(user);
		return userListItem;
	}

}
