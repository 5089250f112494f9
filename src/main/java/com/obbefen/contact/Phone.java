package com.obbefen.contact;

/**
 * One phone number of a contact and its type as read from the phone book.
 */
public class Phone {
	private String number;
	private String type;

	public Phone(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}
}
