/*
 * Receives ErrorCodeSubject change notifications and icon order maps.
 */
package com.obbefen.m51.errorcode;

import java.util.HashMap;

public interface Observer {
	public void update(ErrorCodeSubject cs);

	public void updateIcon(HashMap<Long, Integer> orderList);//更新Icon
}
