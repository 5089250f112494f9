/*
 * Holds one static list of ContactItem objects, shared across the process, that ContactAdapter2
 * places ahead of its cursor rows.
 */
package com.obbefen.m51.widget;

import java.util.ArrayList;

public class SipContacts {
	public static ArrayList<ContactItem> sipContactArray = new ArrayList<ContactItem>();

	public static ArrayList<ContactItem> getSipContactArray(){
		return sipContactArray;
	}
	
	public static void InitSipArray(){
		// Appends five items on each call; it does not clear first. For example, i = 2 gives
		// number "19992", name "2", online.
		for (int i = 0; i < 5; i++) {
			ContactItem contactItem = new ContactItem();
			contactItem.setSipNumber("1999"+String.valueOf(i));
			contactItem.setDisplayName(Integer.valueOf(i).toString());
			contactItem.setOnLine(true);
			sipContactArray.add(contactItem);
		}
	}

}
