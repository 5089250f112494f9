package com.obbefen.ip3052.util;

import com.obbefen.config.Config;

/**
 * Gateway system information, filled by TcServiceCallback.OnIGSystemInfo. Type is the gateway
 * family (Config.IG_7200 = 0, Config.IG_7600 = 1), model the model number reported with it (for
 * example 7201) and version the firmware version text.
 */
public class IGSysInformation {

	/**
	 * Model number of the IG7201, reported with type IG_7200.
	 */
	private static final int MODEL_IG7201 = 7201;

	private static IGSysInformation sInstance = new IGSysInformation();

	/**
	 * -1 until the gateway has reported its system information.
	 */
	private int mType = -1;
	private int mModel = -1;
	private String mVersion = "";

	private IGSysInformation() {
	}

	public static synchronized IGSysInformation getInstance() {
		return sInstance;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getModel() {
		return mModel;
	}

	public void setModel(int model) {
		this.mModel = model;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	/**
	 * The plain IG7200 has no DND; the IG7201 (type IG_7200, model 7201) and the IG7600 have it.
	 * Before the gateway has reported (type -1) DND is treated as supported, so the rows stay
	 * visible.
	 */
	public boolean checkSupportDND() {
		if (mType == Config.IG_7200 && mModel != MODEL_IG7201) {
			return false;
		}
		return true;
	}
}
