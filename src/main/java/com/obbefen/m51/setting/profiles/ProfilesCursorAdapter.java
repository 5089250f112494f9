/*
 * Binds each row of a profiles cursor, read through its name, profileusing and _id columns, to an
 * inflated profile_item view that shows the name and a marker icon.
 */
package com.obbefen.m51.setting.profiles;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.m51.R;

public class ProfilesCursorAdapter extends CursorAdapter {
	private Context mContext;
	/**
	 * One holder is shared by every row; bindView refills it with the current view's widgets each
	 * time, so no lookups are cached across rows.
	 */
	private ViewHold holder;
	private LayoutInflater mInflater;

	public ProfilesCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		holder = new ViewHold();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHold {
		TextView name;
		ImageView usingIcon;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.usingIcon = (ImageView) view.findViewById(R.id.using);

		String name = cursor.getString(cursor
				.getColumnIndexOrThrow("name"));
		int using = cursor.getInt(cursor
				.getColumnIndexOrThrow("profileusing"));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

		// The row's _id goes into the view tag, so code holding the view can recover the row id.
		view.setTag(id);
System.out.println("bindview id ="+id);
		System.out.println("bindview using =" + using+"name ="+name);
		if (using == 1) {
			holder.usingIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
			// not profileusing is 1.
			holder.usingIcon.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
System.out.println("profile new View");
		return mInflater.inflate(R.layout.profile_item, null);
	}
}
