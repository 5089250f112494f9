package com.obbefen.contact;

/**
 * SipContact backed by an Android phone book contact id.
 *
 * */
public class Contact extends SipContact {
	private String idString = "-1";
	private long idLong = -1;

	public Contact(ContactList clist, int type) {
		super(clist, type);
	}

	public String getIdString() {
		return idString;
	}

	public long getIdLong() {
		return idLong;
	}

	public void setIdString(String idString) {
		this.idString = idString;
		// A null or non-numeric id throws NumberFormatException after idString has already been
		// changed.
		this.idLong = Long.parseLong(idString);
	}

}
