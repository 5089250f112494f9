/*
 * Keeps one shared instance that builds a ContactList from the Android contacts provider and
 * merges SIP contacts into it. A ContentResolver must be set before newContactList,
 * getContactCount or getPhoneNumbers is called. SIP records passed to addSip are kept in
 * sipContacts, so each rebuilt list merges them again after the phone book is loaded.
 * clearSipContact undoes that merge by looking up each record's first number.
 */
package com.obbefen.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.obbefen.m51.support.Settings;

import java.util.ArrayList;

public class ContactAPI {
	private static final ContactAPI instance = new ContactAPI();

	public static final ContactAPI getInstance() {
		return instance;
	}

	private ContactAPI() {
	}

	private Cursor cur;
	private ContentResolver cr;
	private ContactList contactList;
	private final ArrayList<SipContact> sipContacts = new ArrayList<SipContact>();

	/**
	 * Clear SipContact records from contactList
	 * */
	public void clearSipContact() {
		if (contactList != null) {
			for (int i = 0; i < sipContacts.size(); i++) {
				// The key is the stripped first number, the same key mergeContact matched on, so
				// each SIP record finds the entry it was merged into or added as.
				String num = Settings.strip(sipContacts.get(i).phones.get(0)
						.getNumber());
				SipContact sc = contactList.phoneHash.get(num);
				if (sc == null) {
					Log.e("ContactAPI",
							"clearSipContact() number not found="
									+ sipContacts.get(i).phones.get(0)
											.getNumber());
				} else {
					// A phone book contact stays listed and only loses its SIP status and
					// extension; a SIP-only entry added by mergeContact is removed together with
					// its number key.
					if (sc instanceof Contact) {
						sc.setSipStatus(false);
						sc.setExtension(null);
					} else {
						Log.e("clearSipContact",
								"clearSipContact remove " + num
										+ " successful="
										+ contactList.contains(sc));
						contactList.remove(sc);
						contactList.phoneHash.remove(num);
					}
				}
			}
		}

		// Runs even when no list exists yet, so stored SIP records are dropped in every case.
		this.sipContacts.clear();
	}

	public void addSip(SipContact sipc) {
		this.sipContacts.add(sipc);
		// Before the first newContactList call the record is only stored; newContactList merges it
		// later.
		if (contactList != null) {
			contactList.mergeContact(sipc, false);
		}
	}

	public ArrayList<SipContact> getSipContacts() {
		return this.sipContacts;
	}

	// ***********************************************//
	// Android Phone Contact related methods
	// ***********************************************//
	public int getContactCount() {
		Cursor cCount = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		final int count = cCount.getCount();
		cCount.close();
		return count;
	}

	public Cursor getCursor() {
		return cur;
	}

	public void setCursor(Cursor cur) {
		this.cur = cur;
	}

	public ContentResolver getContentResolver() {
		return cr;
	}

	public void setContentResolver(ContentResolver cr) {
		this.cr = cr;
	}

	/**
	 * Intent to read in a contact
	 * */
	public Intent getContactIntent() {
		return new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
	}

	public ContactList getContactList() {
		return this.contactList;
	}

	/**
	 * Column indexes for the phone number and type, looked up on the first getPhoneNumbers call
	 * and reused by later calls; -1 means not looked up yet.
	 */
	int number = -1;
	int type = -1;

	public ContactList newContactList() {
		this.contactList = new ContactList();
		String id = null;
		long diff = System.currentTimeMillis();
		// The previous cursor is closed before it is replaced, so at most one contacts cursor is
		// held open here.
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		if (cur.moveToFirst()) {
			int hasNumberColumn = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int nameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				id = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts._ID));
				String hasNumber = cur.getString(hasNumberColumn);
				// Only contacts whose HAS_PHONE_NUMBER column reads "1" are loaded.
				if (hasNumber.equals("1")) {
					Contact contact = new Contact(contactList, SipContact.PHONE);
					contact.setHasSipAccount(false); // has Android account, but does not have SIP account
					contact.setIdString(id);
					contact.setDisplayName(cur.getString(nameColumn));
					contact.setPhone(getPhoneNumbers(id));
					contactList.addContact(contact, false);
				}
			} while (cur.moveToNext());
		}
		Log.e(">>>", "Time=" + (System.currentTimeMillis() - diff) + ", items="
				+ contactList.size());

		/* Add Sip */
		for (int i = 0; i < sipContacts.size(); i++) {
			// SIP records are merged only after every phone book number is in phoneHash, so a
			// matching number fills in that contact instead of adding a second entry. The single
			// sort at the end puts SIP-account contacts first, then conferences, then the rest.
			contactList.mergeContact(sipContacts.get(i), false);
		}
		contactList.sort();
		return contactList;
	}

	public ArrayList<Phone> getPhoneNumbers(String searchId) {
		ArrayList<Phone> phones = new ArrayList<Phone>();
		Cursor pCur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { searchId }, null);
		pCur.moveToFirst();
		if (number == -1) {
			number = pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			type = pCur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
		}
		// Each phone row of the contact becomes one Phone holding its number and type strings, in
		// cursor order.
		do {
			phones.add(new Phone(pCur.getString(number), pCur.getString(type)));
		} while (pCur.moveToNext());
		pCur.close();
		return phones;
	}
}
