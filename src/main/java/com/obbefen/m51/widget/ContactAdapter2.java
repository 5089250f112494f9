/*
 * Shows one list built from two sources: the static SipContacts.sipContactArray first, then the
 * rows of a contacts cursor. getCount, getItem, getItemId and getView all split a position at the
 * array's current size. Lower positions are drawn straight from ContactItem objects. Higher
 * positions are shifted down by that size and handed to CursorAdapter, which calls newView and
 * bindView for the cursor row. The array is read on every call, not copied.
 */
package com.obbefen.m51.widget;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

import java.io.File;
import java.io.InputStream;

public class ContactAdapter2 extends CursorAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * One holder is shared by all rows. bindView refills its three fields on every call, so it
	 * only ever refers to the views of the row bound last.
	 */
	private ViewHolder viewHolder;
	private Context mContext;

	public ContactAdapter2(Context context, Cursor c) {
		super(context, c);
		mInflater = (LayoutInflater)(context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));	
		viewHolder = new ViewHolder();
		mContext = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.contact_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		viewHolder.photo = (ImageView) view.findViewById(R.id.contact_photo);
		viewHolder.displayName = (TextView) view.findViewById(R.id.contact_name);
		viewHolder.displayExt = (TextView) view.findViewById(R.id.contact_name_ext);
		
		cursor.getString(
				cursor.getColumnIndex(Contacts._ID));
		String name = cursor.getString(
				cursor.getColumnIndex(Contacts.DISPLAY_NAME));
		Long photoId = 
			cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
		Bitmap photo = null;
		// A contact with no PHOTO_ID is skipped here, so no photo stream is opened for it.
		if(photoId > 0){
			try{
				// The photo is opened through the contact's URI, built from its _ID column, not
				// from PHOTO_ID. If decoding gives no bitmap, the default avatar below is used.
				Uri u = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
						cursor.getLong(cursor.getColumnIndex(Contacts._ID)));
				InputStream input = Contacts.openContactPhotoInputStream(
						context.getContentResolver(), u);
				photo = BitmapFactory.decodeStream(input);
			}catch(Exception e){
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}

		}		
		if(photo != null){
			viewHolder.photo.setImageBitmap(photo);
		}else{ //如果没有手机本地照片，则设置为默认头像
			viewHolder.photo.setImageResource(R.drawable.ic_noavatar);
		}
		
		// The view may be recycled from a SIP row, whose background carries the online/offline
		// marker. Clearing the background and the extension text keeps that row's state off a
		// phone contact.
		viewHolder.photo.setBackgroundDrawable(null);	
		viewHolder.displayName.setText(name);		
		viewHolder.displayExt.setText("");
	}

	@Override
	public int getCount() {
		// For example, 5 SIP items and a 10-row cursor give 15 rows.
		return super.getCount()
				+ SipContacts.sipContactArray.size();
	}

	@Override
	public Object getItem(int position) {
		// With 5 SIP items, position 7 maps to cursor row 2.
		if (position < SipContacts.sipContactArray.size())
			return SipContacts.sipContactArray
					.get(position);
		else
			return super.getItem((position - SipContacts.sipContactArray
					.size()));
	}

	@Override
	public long getItemId(int position) {
		// SIP rows use their position (0 to size-1) as id. Cursor rows use the cursor's _id
		// column.
		if (position < SipContacts.sipContactArray.size())
			return position;
		else
			return super
					.getItemId((position - SipContacts.sipContactArray
							.size()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (position < SipContacts.sipContactArray.size()) {
			
			ContactItem contactItem  = SipContacts.sipContactArray
			.get(position);
			
			// SIP rows always inflate a fresh view and ignore convertView, so text not set below
			// keeps the layout's default.
			view = mInflater.inflate(R.layout.contact_item,
					parent, false);			
	
			TextView displayName;
		    ImageView displayImage;
			TextView displayExt;
			displayName = (TextView) view
					.findViewById(R.id.contact_name);
			displayImage = (ImageView) view
					.findViewById(R.id.contact_photo);
			displayExt = (TextView) view.findViewById(R.id.contact_name_ext);
			if(contactItem!=null){
				if(contactItem.getDisplayImage()!=null){
					displayImage.setImageBitmap(contactItem.getDisplayImage());
				}else{
					displayImage.setImageResource(R.drawable.ic_noavatar);
				}
				String nameIg = contactItem.getDisplayNameIg();
				// The name is chosen like this. With an IG name such as "Ann", the row shows
				// "Ann", and the extension shows the SIP label plus the number, for example
				// "19990". Without an IG name and without a mobile name, a non-SIP item shows its
				// display name, and a SIP item shows the label and number as its name.
				if (contactItem.getMobileName() == null) {
					if (nameIg != null && !nameIg.equals("")
							&& nameIg.length() != 0) {
						displayName.setText(nameIg);
						displayExt.setText(mContext.getString(R.string.sip_contact_name)+" "+contactItem.getSipNumber());
						
					} else if(!contactItem.isSip()) {						
						
						// Type 3 items show "new/total" counters from TcServiceCallback, for
						// example "2/7". The counters appear only when both are non-zero.
						// File.separator is "/" on Android.
						if (contactItem.getType() == 3) {							
							TcServiceCallback tc = TcServiceCallback.getInstance();
							int messageCount = tc.mMessageCount;
							int numberNew = tc.mNumberNew;
							
							StringBuilder s = new StringBuilder();
							if(numberNew !=0 && messageCount !=0){
								if(s!=null){
									s.append(numberNew).append( File.separator);
									s.append(messageCount);
									displayExt.setText(s.toString());
								}
							}	
						}
						displayName.setText(contactItem.getDisplayName());
					}else{
						displayName.setText(mContext.getString(R.string.sip_contact_name)+" "+contactItem.getSipNumber());
					}
				} else {
					if (nameIg != null && !nameIg.equals("")
							&& nameIg.length() != 0) {
						displayName.setText(nameIg);
						displayExt.setText(mContext.getString(R.string.sip_contact_name)+" "+contactItem.getSipNumber());
					} else {
						displayName.setText(contactItem.getMobileName());
						displayExt.setText(mContext.getString(R.string.sip_contact_name)+" "+contactItem.getSipNumber());
					}
				}
				
				System.out.println("DEBUG 34027 item ,display name ="+contactItem.getDisplayName()+",online ="+contactItem.isOnLine());
				// The photo's background doubles as the presence marker: red when offline, green
				// when online.
				if(!contactItem.isOnLine()){
					displayImage.setBackgroundResource(R.drawable.red_offline);
				}else{
					displayImage.setBackgroundResource(R.drawable.green_online);
				}
			}
			
		} else {
			view = super.getView((position - SipContacts.sipContactArray.size()), convertView, parent);
		}
		return view;
	}

	private class ViewHolder{
		ImageView photo;
		TextView displayName;	
		TextView displayExt;
	}

}
