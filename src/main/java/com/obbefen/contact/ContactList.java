package com.obbefen.contact;

import android.util.Log;

import com.obbefen.m51.support.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The list of contacts, containing sipContacts and Android phone book contacts.
 * 
 * */
public class ContactList extends ArrayList<SipContact> {

	/**
	 * Keys are stripped numbers and extensions. A later put for the same key replaces the earlier
	 * contact.
	 */
	final HashMap<String, SipContact> phoneHash = new HashMap<String, SipContact>();
	final HashMap<String, SipContact> sipHash = new HashMap<String, SipContact>();
	private static String defaultName;
	private static final long serialVersionUID = 1L;

	public static void setSipDefaultName(String sipName) {
		defaultName = sipName;
	}

	/**
	 * Indexes every phone number. For SIP accounts it also indexes the extension, so lookups by
	 * either work.
	 */
	public synchronized void addContact(SipContact c, boolean needSort) {
		add(c);

		for (int i = 0; i < c.getPhone().size(); i++) {
			putPhoneHash(c.getPhone().get(i).getNumber(), c);
		}
		if (c.hasSipAccount && c.getExtension() != null) {
			putPhoneHash(c.getExtension(), c);
		}

		if (needSort) {
			sort();
		}
	}

	public synchronized SipContact get(String num) {
		return phoneHash.get(Settings.strip(num));
	}

	/**
	 * For any phone number (or SIP extension), it can be looked up for the SipContact it belongs to
	 * */
	public synchronized void addPhoneMapping(String num, SipContact c) {
		putPhoneHash(num, c);
	}

	/**
	 * Add the sipContact to the contactList. <br>
	 * If sipContact phone number matches existing, fill the info.<br>
	 * If no match, add the sipContact named after the default name and its first number.
	 * */
	public synchronized void mergeContact(SipContact c, boolean needSort) {
		String name;

		// only the first phone number is matched
		name = Settings.strip(c.phones.get(0).getNumber());

		// On a match, c itself is never added. The existing contact takes over its extension and
		// online state.
		if (this.phoneHash.containsKey(name)) { // Find matched phone number
			SipContact foundContact = this.phoneHash.get(name);

			// combine
			foundContact.setHasSipAccount(true);
			foundContact.setExtension(c.getExtension());
			foundContact.setSipStatus(c.sipOnline);
			Log.e("ContactList", "Phone Number Match Found: "
					+ foundContact.getDisplayName());
		} else { // no matching number
			// Example: a defaultName of "SIP" and a number of 201 give "SIP(201)".
			c.setDisplayName(defaultName + "(" + c.getPhone().get(0).getNumber()
					+ ")");

			addContact(c, needSort);
			Log.e("ContactList", "Phone Number Match NOT Found: "
					+ c.getDisplayName() + ":" + c.getPhone().get(0).getNumber());
		}
		if (needSort) {
			sort();
		}
	}

	/**
	 * Ranks SIP accounts 2, conferences 1 and all others 0, sorting in descending rank.
	 * Collections.sort is stable, so order within a rank is kept.
	 */
	public class CustomComparator implements Comparator<SipContact> {
		/**
		 * Compare two contacts. (SIP account > CONFERENCE > OTHER)
		 * 
		 * @param sc1
		 *            first SipContact
		 * @param sc2
		 *            second SipContact
		 * @return difference between two contacts
		 */
		@Override
		public int compare(SipContact sc1, SipContact sc2) {

			int s1T = 0, s2T = 0;

			// Conference is checked first, so a conference with a SIP account still ranks 1.
			if (sc1.type == SipContact.CONFERENCE) {
				s1T = 1;
			} else if (sc1.hasSipAccount) {
				s1T = 2;
			}

			if (sc2.type == SipContact.CONFERENCE) {
				s2T = 1;
			} else if (sc2.hasSipAccount) {
				s2T = 2;
			}

			return s2T - s1T;
		}
	}

	public synchronized void sort() {
		Collections.sort(this, new CustomComparator());
	}

	public synchronized void putPhoneHash(String num, SipContact sipc) {
		phoneHash.put(Settings.strip(num), sipc);
	}
}
