/*
 * Holds a contact's phone numbers, display name, SIP account flag, online status and extension,
 * and keeps the owning ContactList's number lookup current. Setting the phones, adding a phone or
 * setting a non-null extension registers those numbers for this contact whenever a list is
 * attached.
 */
package com.obbefen.contact;

import java.util.ArrayList;

public class SipContact {
	public static final int CONFERENCE = 1;
	public static final int PHONE = 2;
	public static final int SIP = 0;

	ArrayList<Phone> phones = new ArrayList<Phone>();
	String displayName;
	boolean sipOnline;
	int type;
	boolean hasSipAccount;
	private String extension;
	ContactList clist;

	public SipContact(ContactList clist, int type) {
		this.clist = clist;
		this.type = type;
		// SIP and CONFERENCE types start with a SIP account; PHONE starts without one.
		if (type == SIP || type == CONFERENCE) {
			hasSipAccount = true;
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String dName) {
		this.displayName = dName;
	}

	public void setHasSipAccount(boolean sip) {
		hasSipAccount = sip;
	}

	public boolean hasSipAccount() {
		return hasSipAccount;
	}

	public void setSipStatus(boolean sOnline) {
		this.sipOnline = sOnline;
	}

	public boolean isSipOnline() {
		return sipOnline;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
		// A null extension only clears the field; no existing mapping is removed.
		if (extension != null && clist != null) {
			clist.addPhoneMapping(extension, this);
		}
	}

	public ArrayList<Phone> getPhone() {
		return phones;
	}

	public void setPhone(ArrayList<Phone> phones) {
		this.phones = phones;
		if (clist != null) {
			for (int i = 0; i < phones.size(); i++) {
				clist.putPhoneHash(phones.get(i).getNumber(), this);
			}
		}
	}

	public void addPhone(Phone p) {
		this.phones.add(p);
		if (clist != null) {
			clist.putPhoneHash(p.getNumber(), this);
		}
	}
}
