/*
 * Contract for registering observers and broadcasting message changes and icon order maps to them.
 */
package com.obbefen.m51.errorcode;

import java.util.HashMap;

public interface Subject {
	public void notifyObservers();

	public void attach(Observer observer);

	public void detach(Observer observer);

	public void updateIcon(HashMap<Long, Integer> orderList);//更新Icon
}
