/*
 * Shows a list dialog of one contact's numbers. Tapping a row places a call through
 * ContactsActivity.makeCall, clears the contact filter text and dismisses the dialog.
 * createChooseDialog must run before showDialog, which builds from mChooseDialog. Each map in data
 * must hold "name" and "number" keys for the row layout.
 */
package com.obbefen.m51.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obbefen.m51.ContactsActivity;
import com.obbefen.m51.R;

import java.util.ArrayList;
import java.util.Map;

public class NumberChooseDialog {
	private Context mContext;
	private ArrayList<Map<String, Object>> data;
	private SimpleAdapter sAdapter;
	private AlertDialog.Builder mChooseDialog;
	private ListView mlistView; 
	private ContactsActivity c;
	private String title;
	private long _id;
	private Dialog mDialog;
	
	public NumberChooseDialog(Context context, 
			ContactsActivity c,
			ArrayList<Map<String, Object>> data,
			String title, long id) {
		this.mContext = context;
		this.data = data;
		this.c = c;
		this.title = title;
		this._id = id;
	}
	
	public void createChooseDialog() {
		sAdapter = new SimpleAdapter(mContext, data, R.layout.number_item, new String[]{"name","number"}, 
				new int[]{R.id.number_item_name, R.id.number_item_number});
		
		mChooseDialog = new AlertDialog.Builder(mContext).setTitle(title);		
		
		mlistView = new ListView(mContext);
		mlistView.setAdapter(sAdapter);
		mlistView.setBackgroundColor(Color.WHITE);
		mlistView.setCacheColorHint(0);	
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					final View view, int postion, long id) {
					String dialNumber;
					// The value under "number" must be a String, or this cast throws.
					dialNumber = (String) data.get(postion).get("number");	
					// The dialog title doubles as the name passed to makeCall, together with the
					// id given to the constructor.
					c.makeCall(title, dialNumber,_id,true, true);
					EditText textView = c.getContactFilter();
					if(textView!=null){
						textView.setText("");
					}
					// mDialog is only set by showDialog. Before that, the tap still calls but
					// nothing is dismissed.
					if(mDialog!=null&&mDialog.isShowing()){
						mDialog.dismiss();
					}
					
			}
		});
		mChooseDialog.setView(mlistView);			
	}

	public void showDialog() {
		// Every call creates a new dialog from the builder. mDialog refers to the latest one,
		// which the item click dismisses.
		mDialog = mChooseDialog.create();
		if(mDialog!=null&&!mDialog.isShowing()){
			mDialog.show();
		}
		
	}
}
