package com.obbefen.m51;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone book contacts that have a number. Tapping one puts its name in username and all
 * its numbers in usernumber, then closes; DialerActivity reads both on resume and clears
 * usernumber.
 */
public class ShowContacts extends Activity {
	public static String username;
	public static List<String> usernumber = new ArrayList<String>();

	private final ArrayList<String> mIds = new ArrayList<String>();
	private final ArrayList<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcontacts);
		loadContacts();

		ListView listView = (ListView) findViewById(R.id.contacts_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				username = mNames.get(position);
				usernumber.clear();
				usernumber.addAll(getNumbers(mIds.get(position)));
				finish();
			}
		});
	}

	private void loadContacts() {
		Cursor c = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
				new String[] { "1" },
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			mIds.add(c.getString(0));
			mNames.add(c.getString(1));
		}
		c.close();
	}

	private List<String> getNumbers(String contactId) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		if (c == null) {
			return numbers;
		}
		while (c.moveToNext()) {
			numbers.add(c.getString(0));
		}
		c.close();
		return numbers;
	}
}
