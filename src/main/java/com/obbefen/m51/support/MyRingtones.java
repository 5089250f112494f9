package com.obbefen.m51.support;

/**
 * One row of the ringtones table: display name, file path or URI, and the first letter of the
 * name used for sorting.
 */
public class MyRingtones {
	private String name;
	private String path;
	private String firstLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
}
