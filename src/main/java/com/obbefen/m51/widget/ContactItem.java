/*
 * Mutable holder for one entry of the merged contact list. It carries the names, SIP number,
 * photo, type and flags that ContactAdapter2 reads to choose the label, extension text and
 * presence background. Setters store values as given, with no checks.
 */
package com.obbefen.m51.widget;

import android.graphics.Bitmap;

public class ContactItem {
	
	private long id;
	private String displayName;
	private String displayNameIg;
	private String mobileName;
	private String sipNumber;	
	/**
	 * Defaults to -1, so an item never given a type does not match the type-3 counter check in
	 * ContactAdapter2.
	 */
	private int type = -1;
	/**
	 * May stay null. The adapter then shows the default avatar.
	 */
	private Bitmap displayImage;
	private boolean isMobile;
	private boolean isSip;
    private boolean onLine;
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDisplayNameIg() {
		return displayNameIg;
	}
	public void setDisplayNameIg(String displayNameIg) {
		this.displayNameIg = displayNameIg;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMobileName() {
		return mobileName;
	}
	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}
	public boolean isMobile() {
		return isMobile;
	}
	public void setMobile(boolean isMobile) {
		this.isMobile = isMobile;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public Bitmap getDisplayImage() {
		return displayImage;
	}
	public void setDisplayImage(Bitmap displayImage) {
		this.displayImage = displayImage;
	}
	public String getSipNumber() {
		return sipNumber;
	}
	public void setSipNumber(String sipNumber) {
		this.sipNumber = sipNumber;	
	}
	public boolean isSip() {
		return isSip;
	}
	public void setSip(boolean isSip) {
		this.isSip = isSip;
	}
	
	public void setOnLine(boolean status){
		onLine = status;
	}
	
	public boolean isOnLine(){
		return onLine;
	}

}
