/*
 * Holds the app-wide current error message, its type, color and icon flag, plus a history list of
 * long messages, and pushes changes to registered observers. The single instance is created
 * eagerly and reached through getInstance. Callers set the fields, then call notifyObservers,
 * which hands the whole subject to each observer's update. Registration and notification share the
 * instance lock, so attach and detach wait while a notification loop runs.
 */
package com.obbefen.m51.errorcode;

import android.util.Log;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m51.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorCodeSubject implements Subject {
	private static final String TAG = "ErrorCodeSubject";
	public static final int isShortMessage = 0;
	public static final int isLongMessage = 1;
	public static final int isRataMessage = 2;
	public static final int isIconMessage = 3;
	public static final int COLOR_MESSAGE_RED = 1;
	/**
	 * Created at class load; the private constructor keeps this the only instance.
	 */
	public static ErrorCodeSubject mCodeObserver = new ErrorCodeSubject();
	private String message = "";
	private int messageType = -1;
	private int messageColor = -1;
	private boolean messsagIcon = false;

	public int getMessageColor() {
		return messageColor;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public boolean isMesssagIcon() {
		return messsagIcon;
	}

	public void setMesssagIcon(boolean messsagIcon) {
		this.messsagIcon = messsagIcon;
	}

	public String getMessage() {
		return message;
	};

	/**
	 * message must be non-null because equals is called on it. It is compared against eight
	 * localized error-code strings: a match sets messageColor to 1, the value of
	 * COLOR_MESSAGE_RED, and any other text resets it to -1. Call setMessageColor after setMessage
	 * if a different color is wanted.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (message.equals(ObbefenApp.getAppInstance().getString(
				R.string.error_code_400))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_403))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_404))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_408))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_481))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_486))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_488))
				|| message.equals(ObbefenApp.getAppInstance().getString(
						R.string.error_code_603))) {
			messageColor = 1;
		} else {
			messageColor = -1;
		}
	}

	public int getMessageType() {
		return messageType;
	};

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void removeHistoryMessage() {// 移除全部数据
		ListLongMessage.clear();
	};

	public void putHistoryMessage(LongMessage lms) {// 添加单个数据
		ListLongMessage.add(lms);
	};

	/**
	 * Returns the text of the oldest stored entry, or null when the history is empty.
	 */
	public String getLongMessageList() {// 获取列表中第一条LONGMESSAGE
		if (ListLongMessage.size() > 0) {
			return ListLongMessage.get(0).meaasge;
		} else {
			return null;
		}
	}

	public static class LongMessage {
		public String meaasge = "";
		private int messageType = isRataMessage;// 默认没有的情况下，message得属性是rateMessage
		public boolean isAlive = true;

		/**
		 * Only an entry whose type is isLongMessage is marked not alive; the type defaults to
		 * isRataMessage.
		 */
		public void getLongMessageIsAlive() {
			if (messageType == isLongMessage) {
				isAlive = false;
			}
		};
	}

	private ArrayList<LongMessage> ListLongMessage = new ArrayList<LongMessage>();

	public static synchronized ErrorCodeSubject getInstance() {
		return mCodeObserver;
	};

	private ErrorCodeSubject() {
	};

	private ArrayList<Observer> observers = new ArrayList<Observer>();
	private boolean changed = true;

	/**
	 * A null observer is rejected with NullPointerException, and an observer already present is
	 * not added twice.
	 */
	@Override
	public synchronized void attach(Observer observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public synchronized void detach(Observer observer) {
		observers.remove(observer);
	}

	public synchronized int countObservers() {
		return observers.size();
	}

	/**
	 * Observers are called in attachment order while the lock is held. An observer must not attach
	 * or detach from inside update, because that changes the list during the loop and ArrayList
	 * iteration throws ConcurrentModificationException.
	 */
	@Override
	public void notifyObservers() {
		synchronized (this) {
			Log.i(TAG, "notifyObservers()  Count =" + countObservers());
			changed = true;
			if (changed) {
				for (Observer ob : observers) {
					ob.update(this);
				}
			}
		}

	}

	@Override
	public void updateIcon(HashMap<Long, Integer> orderList) {
		synchronized (this) {
			for (Observer ob : observers) {
				ob.updateIcon(orderList);
			}
		}
	}

}
