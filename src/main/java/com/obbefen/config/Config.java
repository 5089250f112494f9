package com.obbefen.config;

/**
 * @brief Global config.
 * 
 */
public class Config {
	// ////////////////////////////////////////////////
	// Debug Config
	// ////////////////////////////////////////////////

	public static final boolean BUGSENSE = false;
	/**
	 * Master debug switch. ObbefenLog copies it into its log flags once, when that class loads.
	 */
	public static final boolean DEBUG = true;
	/**
	 * Finer-grained debug switch, kept separate from DEBUG.
	 */
	public static final boolean DEBUG_DETAILED = false;
	/** disable meeting room button */
	public static final boolean DISABLE_MEETINGROOM = true;
	/** force pairing */
	public static final boolean FORCE_PAIRING = true;
	/** print state transition message */
	public static final boolean DEBUG_DISPLAY_STATE_TRANSITION = true;

	// ////////////////////////////////////////////////
	// Others
	// ////////////////////////////////////////////////

	/** @brief TC_MIN_NUMBER_VOICE_MAIL */
	public static final int TC_MIN_NUMBER_VOICE_MAIL = 0;

	/** @brief TC_VISUAL_RINGING_SUCCESS */
	public static final int TC_VISUAL_RINGING_SUCCESS = 1;

	/** @brief TC_VISUAL_STATE_IDLE */
	public static final int TC_VISUAL_STATE_IDLE = 0;

	/** @brief TC_VISUAL_STATE_WAIT_ANSWER */
	public static final int TC_VISUAL_STATE_WAIT_ANSWER = 1;

	/** @brief TC_VISUAL_STATE_CONNECT */
	public static final int TC_VISUAL_STATE_CONNECT = 2;

	/** @brief TC_VISUAL_STATE_RINGING */
	public static final int TC_VISUAL_STATE_RINGING = 3;

	/** @brief TC_VISUAL_STATE_LOCAL_REMOTE_HOLD */
	public static final int TC_VISUAL_STATE_LOCAL_REMOTE_HOLD = 4;

	/** @brief TC_VISUAL_STATE_LOCAL_HOLD */
	public static final int TC_VISUAL_STATE_LOCAL_HOLD = 5;

	/** @brief TC_VISUAL_STATE_REMOTE_HOLD */
	public static final int TC_VISUAL_STATE_REMOTE_HOLD = 6;

	/** @brief TC_VISUAL_STATE_CONFERENCE */
	public static final int TC_VISUAL_STATE_CONFERENCE = 7;

	/** @brief TC_VISUAL_STATE_MAX */
	public static final int TC_VISUAL_STATE_MAX = 8;

	/** @brief TC_CM_TONE_NONE */
	public static final int TC_CM_TONE_NONE = 0;

	/** @brief TC_CM_TONE_NORING */
	public static final int TC_CM_TONE_NORING = 1;

	/** @brief TC_CM_TONE_DIAL */
	public static final int TC_CM_TONE_DIAL = 2;

	/** @brief TC_CM_TONE_VM_DIAL */
	public static final int TC_CM_TONE_VM_DIAL = 3;

	/** @brief TC_CM_TONE_RINGING */
	public static final int TC_CM_TONE_RINGING = 4;

	/** @brief TC_CM_TONE_BUSY */
	public static final int TC_CM_TONE_BUSY = 5;

	/** @brief TC_CM_TONE_NETBUSY */
	public static final int TC_CM_TONE_NETBUSY = 6;

	/** @brief TC_CM_TONE_REMINDER */
	public static final int TC_CM_TONE_REMINDER = 7;

	/** @brief TC_CM_TONE_CALLWAITING */
	public static final int TC_CM_TONE_CALLWAITING = 8;

	/** @brief TC_CM_TONE_REORDER */
	public static final int TC_CM_TONE_REORDER = 9;

	/** @brief TC_CM_TONE_RINGBACK */
	public static final int TC_CM_TONE_RINGBACK = 10;

	/** @brief names of the TC_CM_TONE_* values, indexed by value */
	public static final String TC_CM_TONES[] = { "TC_CM_TONE_NONE",
			"TC_CM_TONE_NORING", "TC_CM_TONE_DIAL", "TC_CM_TONE_VM_DIAL",
			"TC_CM_TONE_RINGING", "TC_CM_TONE_BUSY", "TC_CM_TONE_NETBUSY",
			"TC_CM_TONE_REMINDER", "TC_CM_TONE_CALLWAITING",
			"TC_CM_TONE_REORDER", "TC_CM_TONE_RINGBACK" };

	/** @brief names of the TC_VISUAL_STATE_* values, indexed by value */
	public static final String TC_VISUAL_STATES[] = { "TC_VISUAL_STATE_IDLE",
			"TC_VISUAL_STATE_WAIT_ANSWER", "TC_VISUAL_STATE_CONNECT",
			"TC_VISUAL_STATE_RINGING", "TC_VISUAL_STATE_LOCAL_REMOTE_HOLD",
			"TC_VISUAL_STATE_LOCAL_HOLD", "TC_VISUAL_STATE_REMOTE_HOLD",
			"TC_VISUAL_STATE_CONFERENCE", "TC_VISUAL_STATE_MAX", };

	/** @brief VOICE_MAIL */
	public static final int VOICE_MAIL = 0x4;

	/** @brief VOICE_MAIL_FULL */
	public static final int VOICE_MAIL_FULL = 0x1;

	/** @brief VOICE_MAIL_LACK_SPACE */
	public static final int VOICE_MAIL_LACK_SPACE = 0x2;

	// ////////////////////////////////////////////////
	// Event Log
	// ////////////////////////////////////////////////
	public static final int MAX_CALL_LOG_SIZE = 100;
	/**
	 * Preference file name, and a key stored in it.
	 */
	public static final String PREFS = "PREFS";
	public static final String VM_NUMBER_NEW = "vmNewNumber";

	// ////////////////////////////////////////////////
	// registry info.
	// ////////////////////////////////////////////////
	public static final int SIP_KEEP_ALIVE_TIME = 25;

	/**
	 * Preference key for the app type. The two values below are what it is compared against.
	 */
	public static final String APP_TYPE = "APP_TYPE";
	public static final String APP_TYPE_IP3051 = "M51";
	public static final String APP_TYPE_IP3054 = "IP3054";

	// ////////////////////////////////////////////////
	// Button Config
	// ////////////////////////////////////////////////
	public static final String CALL_LINE_1 = "pstn1";
	/**
	 * Button identifiers for the trunk lines and special targets, matched as plain strings.
	 */
	public static final String CALL_LINE_2 = "pstn2";
	public static final String CALL_LINE_3 = "pstn3";
	public static final String CALL_LINE_4 = "pstn4";
	public static final String CALL_MEETING_ROOM = "meetingroom";
	public static final String CALL_SYSTEM_BROAD_NUMBER = "allpage";
	public static final String CALL_VOICE_MAIL_NUMBER = "voicemail";

	// ////////////////////////////////////////////////
	// Forward Config
	// ////////////////////////////////////////////////
	public static final int FORWARD_TYPE_ALL = 0;
	/**
	 * Forward types run 0 to 3, with NONE last rather than 0.
	 */
	public static final int FORWARD_TYPE_ICM = 1;
	public static final int FORWARD_TYPE_TRUNK = 2;
	public static final int FORWARD_TYPE_NONE = 3;

	// ////////////////////////////////////////////////
	// LED Config
	// ////////////////////////////////////////////////
	public static final int LINE_TIME_FAST = 250;
	/**
	 * Blink periods for the line LEDs. FAST is half of SLOW.
	 */
	public static final int LINE_TIME_SLOW = 500;

	/**
	 * LED states start at 1, not 0. Each colour has a steady, fast-blink and slow-blink value, in
	 * that order.
	 */
	public static final int LINE_LED_GRAY = 1;
	public static final int LINE_LED_RED = 2;
	public static final int LINE_LED_RED_FAST = 3;
	public static final int LINE_LED_RED_SLOW = 4;
	public static final int LINE_LED_GREEN = 5;
	public static final int LINE_LED_GREEN_FAST = 6;
	public static final int LINE_LED_GREEN_SLOW = 7;

	// ////////////////////////////////////////////////
	// Keep Alive Config
	// ////////////////////////////////////////////////
	public static final int IG_7200 = 0;
	/**
	 * Gateway model indexes, numbered 0 to 2 in the order declared.
	 */
	public static final int IG_7600 = 1;
	public static final int IG_7201 = 2;

	/**
	 * Keep-alive time for IGCP, set to 0 here.
	 */
	public static final int IGCP_KEEP_ALIVE_TIME = 0;
}
