/*
 * Stores call log entries, SIP account profiles and per-profile function settings in a SQLite
 * database reached through one shared instance. Call log rows are tagged with the id of the active
 * profile (the profiles row with profileusing=1, as read by getProfileActivite). They are counted
 * either across all accounts or for that profile alone, depending on Settings.isShowAllCalllog.
 * The count is cached in size and reset to -1 after changes made through this class, and call log
 * changes then notify the static listeners. Each profile insert is followed by InsertFunction, so
 * each new profile gets a function row keyed by profileid. Most methods open the database on
 * demand when it is null; addEmptyProfile and addProfile need open() to have run first.
 */
package com.obbefen.m51.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.FunctionInfo;
import com.obbefen.m51.setting.profiles.RegisterInfo;

import java.util.HashSet;

public class CallLogDataSource {

	/**
	 * Lock for the null check and creation in getInstance, so concurrent first calls build only
	 * one instance; setDs does not take it.
	 */
	private static final Object key = new Object();
	private CallLogDB dbHelper;
	private SQLiteDatabase database;

	/**
	 * Cached number of call_log rows in the current view, or -1 when it must be recounted by
	 * getCount.
	 */
	private int size = -1;
	private static CallLogDataSource ds;

	/**
	 * Returns the current instance without creating one, so it is null before the first
	 * getInstance and after close.
	 */
	public static CallLogDataSource getDs() {
		return ds;
	}

	public static void setDs(CallLogDataSource ds) {
		CallLogDataSource.ds = ds;
	}

	/**
	 * Creates the instance on first use or after close() has cleared ds; later calls return the
	 * same object and ignore their context.
	 */
	public static CallLogDataSource getInstance(Context context) {
		synchronized (key) {
			if (ds == null) {
				ds = new CallLogDataSource(context);
			}
			return ds;
		}
	}

	/**
	 * Builds the helper only; the database itself is opened later by open() or by the null checks
	 * in the query methods.
	 */
	private CallLogDataSource(Context context) {
		dbHelper = new CallLogDB(context);
		CallLog.setup(context);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size1) {
		this.size = size1;
	}

	/**
	 * Listen for data changes.
	 */
	public interface ChangeListener {
		void dataChanged();
	}

	/**
	 * Static, so registrations outlive close() and the new instance getInstance builds afterwards;
	 * adding the same listener twice keeps one entry.
	 */
	public static final HashSet<ChangeListener> listeners = new HashSet<ChangeListener>();

	public void addListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Clearing ds makes the next getInstance build a fresh instance; later calls on this one
	 * reopen the database through their null checks.
	 */
	public void close() {
		dbHelper.close();
		if (database != null) {
			database.close();
		}

		database = null;
		setDs(null);
	}

	/**
	 * Creates an active profile with default functions if no profile exists yet.
	 */
	public void addEmptyProfile(String name) {
		// Uses database without the null check, so open() must have run or this throws
		// NullPointerException.
		Cursor cursor = database.query("profiles", new String[] { "_id" },
				null, null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		// Only the very first profile is created here, and it is marked active; with any existing
		// row nothing happens.
		if (size == 0) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("profileusing", 1);

			long insertId = database.insert("profiles", null, values);
			System.out.println("addEmptyProfile insertId =" + insertId);
			// The table held no rows before the insert, so getProfileActivite finds the row just
			// added and saves its id as the active account.
			Settings.getInstance().saveActiveAccount(
					ObbefenApp.getAppInstance(), (int) getProfileActivite());
			InsertFunction(null, (int) insertId);
		}
	}

	/**
	 * Creates an inactive profile with default functions.
	 */
	public void addProfile(String name) {
		// Like addEmptyProfile, needs an open database; the new profile starts inactive with
		// default functions.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("profileusing", 0);
		long insertId = database.insert("profiles", null, values);
		System.out.println("addProfile insertId =" + insertId);
		InsertFunction(null, (int) insertId);
	}

	/**
	 * Adds a call log entry for the active profile and trims the table to the
	 * newest 100 entries.
	 * 
	 * @return the new call log, or null if the number is empty
	 */
	public CallLog addCallLog(final String networkNumber, final int type,
			final long timestamp, final int duration, String networkName,
			final long itemId, final long userId) {

		CallLog callLog = null;
		Log.e("calllog", "EBGIN:addCallLog() threadid ="
				+ Thread.currentThread() + ",phoneNumber =" + networkNumber);
		// A null or empty number inserts nothing, notifies no listener and returns null.
		if (!TextUtils.isEmpty(networkNumber)) {
			if (database == null) {
				open();
			}

			if (TextUtils.isEmpty(networkName)) {
				networkName = ObbefenApp.getAppInstance().getString(
						R.string.unkonw_calllog);
			}

			// Is -1 when no profile is active, and that -1 is stored as account_id.
			long profileActivite = getProfileActivite();

			ContentValues values = new ContentValues();
			values.put("phone_number", networkNumber);
			values.put("log_type", type);
			values.put("timestamp", timestamp);
			values.put("duration", duration);
			values.put("phone_item_id", itemId);
			values.put("phone_name", networkName);
			values.put("account_id", profileActivite);
			long insertId = database.insert("call_log", null,
					values);
			// SQLiteDatabase.insert returns -1 on failure, and the returned object then carries id
			// -1.
			callLog = new CallLog(insertId, networkNumber, type, timestamp,
					duration, networkName, itemId, profileActivite);
			Cursor cursor = null;
			// Counts the same view that getCount and getCallLog use, so the trim below matches
			// what the list shows.
			if (Settings.getInstance()
					.isShowAllCalllog()) {
				cursor = database.query("call_log", new String[] {
						"_id", "timestamp" }, null, null, null,
						null, null);
			} else {
				cursor = database.query("call_log", new String[] {
						"_id", "timestamp" }, "account_id="
						+ getProfileActivite(), null, null, null, null);
			}
			// The count includes the row just inserted and, being no longer -1, is what getCount
			// reports next.
			size = cursor.getCount();
			// getCount returns the cached size here, so trimming starts at 100 rows; 101 rows
			// report 100 and still trim.
			if (getCount() >= 100) {
				// The position is size minus 100, so 103 rows give position 3. Every row whose _id
				// is below the _id found there is deleted, among the rows counted: all accounts,
				// or only the active one.
				cursor.moveToPosition(size - 100);
				if (!cursor.isAfterLast()) {
					long id = cursor.getLong(0);
					// In show-all mode there is no account filter, so the delete spans every
					// account; otherwise the active id is bound as a parameter.
					String[] account = Settings.getInstance().isShowAllCalllog() ? null
							: new String[] { String.valueOf(profileActivite) };
					int result = database.delete("call_log",
							"_id < " + id + (account == null ? "" : " AND account_id = ?"), account);
					// The number of deleted rows is not tracked, so the cache is cleared and
					// getCount recounts.
					size = -1;
					Log.e("calllog", "MAX_CALL_LOG_SIZE, delete result: "
							+ result);
				}
			}
			cursor.close();

			// Listeners run synchronously on the calling thread after the insert and any trim.
			for (ChangeListener l : listeners) {
				l.dataChanged();
			}
			Log.e("calllog", "END:addCallLog() threadid ="
					+ Thread.currentThread() + ",newLog =" + callLog);
		}
		return callLog;
	}

	/**
	 * Returns the number of call log entries.
	 */
	public int getCount() {
		// Recounts only when size is -1, so the cached value reflects the view setting and active
		// profile at the time of that count.
		if (null == database) {
			this.open();
		}

		if (size == -1) {
			Cursor cursor = null;
			if (Settings.getInstance()
					.isShowAllCalllog()) {
				cursor = database.query("call_log",
						new String[] { "_id" }, null, null, null, null,
						null);
			} else {
				cursor = database.query("call_log",
						new String[] { "_id" }, "account_id="
								+ getProfileActivite(), null, null, null, null);
			}

			size = cursor.getCount();
			cursor.close();
		}
		// Counts above 100 are reported one lower: 101 gives 100, 150 gives 149; 100 or fewer are
		// returned unchanged.
		return size > 100 ? size - 1 : size;
	}

	/**
	 * Returns the number of profiles.
	 */
	public int getProfileCount() {
		if (null == database) {
			this.open();
		}

		// Always queries the table; profile counts are not cached.
		Cursor cursor = database.query("profiles", new String[] { "_id" },
				null, null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	/**
	 * @param selection
	 *            position of the entry, newest first
	 * @return the call log at that position
	 */
	public CallLog getCallLog(int selection) {
		if (null == database) {
			this.open();
		}

		Cursor cursor = null;
		// Rows are ordered by timestamp, newest first, in the same view as getCount.
		if (Settings.getInstance().isShowAllCalllog()) {
			cursor = database.query("call_log", null, null, null,
					null, null, "timestamp DESC");
		} else {
			cursor = database.query("call_log", null,
					"account_id=" + getProfileActivite(), null, null, null,
					"timestamp DESC");
		}
		// Positions of 100 or more read row 99: a selection of 120 returns the 100th newest entry.
		// A position past the last row leaves the cursor off the data, so reading it throws.
		int c = selection >= 100 ? 99 : selection;
		cursor.moveToPosition(c);
		CallLog cl = cursorToCallLog(cursor);
		cursor.close();

		return cl;
	}

	/**
	 * The caller owns the returned cursor and must close it; rows come newest id first.
	 */
	public Cursor getProfileCursor(String[] project) {
		if (null == database) {
			this.open();
		}

		Cursor cursor = database.query("profiles", project, null, null, null,
				null, "_id DESC");
		return cursor;
	}

	/**
	 * An id of -1 returns null without touching the database; otherwise the caller closes the
	 * cursor.
	 */
	public Cursor getProfileItemCursor(int id, String[] project) {
		Cursor cursor = null;
		if (id != -1) {
			if (null == database) {
				this.open();
			}
			cursor = database.query("profiles", project, "_id=" + id, null,
					null, null, "_id DESC");
		}

		return cursor;
	}

	/**
	 * A profileid of -1 returns null; otherwise the cursor holds that profile's function rows and
	 * the caller closes it.
	 */
	public Cursor getFunctionItemCursor(int profileid, String[] project) {
		Cursor cursor = null;
		if (profileid != -1) {
			if (null == database) {
				this.open();
			}

			cursor = database.query("function", project, "profileid="
					+ profileid, null, null, null, null);

			// getCount forces the query to run before the cursor is returned.
			System.out.println("getFunctionItemCursor =" + cursor.getCount());
		}

		return cursor;
	}

	/**
	 * needUpdateName of 1 keeps the stored name and any other value overwrites it; profileusing is
	 * never changed here.
	 */
	public void UpdateProfile(RegisterInfo info, int updateId, int needUpdateName) {
		if (null == database) {
			this.open();
		}

		ContentValues values = new ContentValues();
		if (needUpdateName != 1) {
			values.put("name", info.getmProfileName());
		}

		values.put("displayname", info.getmDisplayName());
		values.put("phonenumber", info.getmMobileName());
		values.put("sipaccount", info.getmSipNumber());
		values.put("sippassword", info.getmSipPassword());
		values.put("sipproxyserver", info.getmProxyServer());
		values.put("sipoutboundproxyserver", info.getmBoundProxyServer());
		values.put("secondarysipproxyserver", info.getmSecProxyServer());
		values.put("secondarysipboundproxyserver",
				info.getmSecBoundProxyServer());

		values.put("sipoutboundproxyserverprot", info.getmBoundProxyServerPort());
		values.put("sipproxyserverprot", info.getmProxyServerPort());
		values.put("secondarysipproxyserverprot", info.getmSecProxyServerPort());
		values.put("secondarysipboundproxyserverprot",
				info.getmSecBoundProxyServerPort());

		System.out.println("UpdateProfile updateId =" + updateId);
		database.update("profiles", values, "_id=" + updateId, null);
	}

	/**
	 * An empty name becomes default_name for the first profile and profile_default_name after
	 * that. The new id is written back into info and a default function row is added.
	 */
	synchronized public long InSertProfile(RegisterInfo info) {
		if (null == database) {
			this.open();
		}

		ContentValues values = new ContentValues();
		if (TextUtils.isEmpty(info.getmProfileName())) {
			Cursor cursor = database.query("profiles", new String[] { "_id" },
					null, null, null, null, null);
			int size = cursor.getCount();
			cursor.close();
			if (size == 0) {
				values.put("name", ObbefenApp.getAppInstance().getString(
						R.string.default_name));
			} else {
				values.put("name", ObbefenApp.getAppInstance().getString(
						R.string.profile_default_name));
			}
		} else {
			values.put("name", info.getmProfileName());
		}

		values.put("displayname", info.getmDisplayName());
		values.put("phonenumber", info.getmMobileName());
		values.put("profileusing", info.getmUsingType());
		values.put("sipaccount", info.getmSipNumber());
		values.put("sippassword", info.getmSipPassword());
		values.put("sipproxyserver", info.getmProxyServer());
		values.put("sipoutboundproxyserver", info.getmBoundProxyServer());
		values.put("secondarysipproxyserver", info.getmSecProxyServer());
		values.put("secondarysipboundproxyserver",
				info.getmSecBoundProxyServer());

		values.put("sipproxyserverprot", info.getmProxyServerPort());
		values.put("sipoutboundproxyserverprot", info.getmBoundProxyServerPort());
		values.put("secondarysipproxyserverprot", info.getmSecProxyServerPort());
		values.put("secondarysipboundproxyserverprot",
				info.getmSecBoundProxyServerPort());

		long updateId = database.insert("profiles", null, values);
		info.setId((int) updateId);
		System.out.println("inSertProfile updateId =" + updateId);
		InsertFunction(null, (int) updateId);
		return updateId;
	}

	/**
	 * Unlike InSertProfile, an empty name always becomes default_name, and the given FunctionInfo
	 * is stored (defaults when null).
	 */
	public void InSertProfile_init(RegisterInfo info, FunctionInfo info_func) {
		if (null == database) {
			this.open();
		}

		ContentValues values = new ContentValues();
		if (TextUtils.isEmpty(info.getmProfileName())) {
			values.put("name", ObbefenApp.getAppInstance().getString(
					R.string.default_name));
		} else {
			values.put("name", info.getmProfileName());
		}

		values.put("displayname", info.getmDisplayName());
		values.put("phonenumber", info.getmMobileName());
		values.put("profileusing", info.getmUsingType());
		values.put("sipaccount", info.getmSipNumber());
		values.put("sippassword", info.getmSipPassword());
		values.put("sipproxyserver", info.getmProxyServer());
		values.put("sipoutboundproxyserver", info.getmBoundProxyServer());
		values.put("secondarysipproxyserver", info.getmSecProxyServer());
		values.put("secondarysipboundproxyserver",
				info.getmSecBoundProxyServer());

		values.put("sipproxyserverprot", info.getmProxyServerPort());
		values.put("sipoutboundproxyserverprot", info.getmBoundProxyServerPort());
		values.put("secondarysipproxyserverprot", info.getmSecProxyServerPort());
		values.put("secondarysipboundproxyserverprot",
				info.getmSecBoundProxyServerPort());

		long updateId = database.insert("profiles", null, values);
		info.setId((int) updateId);

		System.out.println("InSertProfile_init updateId =" + updateId);
		InsertFunction(info_func, (int) updateId);
	}

	/**
	 * Reads by column index from a query of all columns, so it relies on call_log columns being
	 * ordered as the CallLog constructor arguments.
	 */
	private CallLog cursorToCallLog(Cursor cursor) {
		CallLog callLog = new CallLog(cursor.getLong(0),
				cursor.getString(1),
				(int) cursor.getLong(2),
				cursor.getLong(3),
				(int) cursor.getLong(4),
				cursor.getString(5),
				cursor.getLong(6),
				(int) cursor.getLong(7));
		return callLog;
	}

	/**
	 * Deletes one call log entry.
	 */
	public void deleteCallLog(CallLog callLog) {
		if (null == database) {
			this.open();
		}

		database.delete("call_log", "_id = "
				+ callLog.getId(), null);
		size = -1;
		// notify data changes
		for (ChangeListener l : listeners) {
			l.dataChanged();
		}
	}

	/**
	 * Deletes all call log entries of one account.
	 */
	public void deleteCallLogAccount(int accounId) {
		// Removes every entry tagged with that account id, then clears the cache and notifies
		// listeners like the other deletes.
		if (null == database) {
			this.open();
		}

		database.delete("call_log", "account_id = "
				+ accounId, null);
		size = -1;
		// notify data changes
		for (ChangeListener l : listeners) {
			l.dataChanged();
		}
	}

	/**
	 * Deletes one call log entry.
	 * 
	 * @param id
	 *            id of the entry to delete
	 */
	public void deleteCallLog(long id) {
		if (null == database) {
			this.open();
		}

		database.delete("call_log", "_id = " + id,
				null);

		// the structure is changed
		size = -1;

		// notify data changes
		for (ChangeListener l : listeners) {
			l.dataChanged();
		}
	}

	/**
	 * Deletes all call log entries.
	 */
	public void deleteCallLog() {
		if (null == database) {
			this.open();
		}

		// Empties call_log for all accounts, whatever the view setting.
		database.delete("call_log", null, null);
		size = -1;
		// notify data changes
		for (ChangeListener l : listeners) {
			l.dataChanged();
		}
	}

	// --------------------Table Profile blow------------------------
	public int getUsingType(int currentItemId) {

		if (null == database) {
			this.open();
		}
		// Returns the profileusing flag; an unknown id yields an empty cursor, and reading it
		// throws.
		Cursor cursor = database.query("profiles",
				new String[] { "profileusing" }, "_id=" + currentItemId, null,
				null, null, null);

		cursor.moveToFirst();
		int type = cursor.getInt(cursor.getColumnIndexOrThrow("profileusing"));
		cursor.close();
		return type;
	}

	public void deleteProfile(int id_ib) {
		if (null == database) {
			this.open();
		}

		// Only the profiles row is deleted; its function row and call log entries stay.
		database.delete("profiles", "_id = " + id_ib, null);
	}

	public void deleteFunction(int id_ib) {
		if (null == database) {
			this.open();
		}

		// Matches the function row's own _id, not its profileid.
		database.delete("function", "_id = " + id_ib, null);
	}

	public void changeUsingAccount(int updateId) {
		System.out.println("changeUsingAccount id =" + updateId);
		if (null == database) {
			this.open();
		}

		Cursor cursor = database.query("profiles", new String[] { "_id" },
				"profileusing=1", null, null, null, null);

		cursor.moveToFirst();

		ContentValues values = new ContentValues();

		// Clears the old flag only when exactly one row was active; with none or several, nothing
		// is cleared before the new id is set.
		if (cursor.getCount() == 1) {
			int beforeId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
			cursor.close();
			System.out.println("changeUsingAccount beforeId =" + beforeId);
			values.put("profileusing", 0);
			database.update("profiles", values, "_id=" + beforeId, null);
		} else {
			cursor.close();
		}

		// The same ContentValues is reused, and put replaces the earlier 0 with 1.
		values.put("profileusing", 1);
		database.update("profiles", values, "_id=" + updateId, null);
		// The cached count may be the previous profile's calls.
		size = -1;
	}

	public void deleteProfiles() {
		if (null == database) {
			this.open();
		}

		// Function rows and call log entries are left in place.
		database.delete("profiles", null, null);
	}

	public String getProfileName(long id) {
		if (null == database) {
			this.open();
		}

		String strName = "";

		Cursor cursor = null;
		try {
			cursor = database.query("profiles",
					new String[] { "name" }, "_id=" + id, null, null, null,
					null);

			cursor.moveToFirst();
			// A NULL name column makes getString return null rather than the empty default.
			strName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		} catch (Exception e) {
			// unknown profile: empty name
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strName;
	}

	// --------------------Table Function blow------------------------
	public void updataFunction(FunctionInfo info, int id) {
		if (null == database) {
			this.open();
		}

		// Matches by profileid and writes the settings columns only; ringtone and gain columns
		// keep their values.
		ContentValues values = new ContentValues();
		values.put("dnd", info.getDnd());
		values.put("dnd_type", info.getDndType());
		values.put("callwaiting", info.getCallwaiting());
		values.put("callwaitingtone", info.getCallwaitingtone());
		values.put("alwaysforwarddst", info.getAlwaysforwarddst());
		values.put("always_for_type", info.getAlwaysForwardType());
		values.put("busyforwarddst", info.getBusyforwarddst());
		values.put("busy_for_type", info.getBusyForwardDstType());
		values.put("noanswerfordst", info.getNoanswerfordst());
		values.put("no_answer_for_type", info.getNoAnswerForwardType());
		values.put("noanswertime", info.getNoanswertime());
		values.put("dndforwarddst", info.getDndforwarddst());
		values.put("dnd_for_type", info.getDndForwardType());
		database.update("function", values, "profileid=" + id, null);
		System.out.println("updataFunction updateId =" + id);

	}

	public void InsertFunction(FunctionInfo info, int id) {
		if (null == database) {
			this.open();
		}

		// Without settings, a default row is built: empty destinations, forward types 3 and dnd
		// type 0.
		if (info == null) {
			info = new FunctionInfo(0, 0, 0, "", "", "", "", "");
			info.setAlwaysForwardType(3);
			info.setBusyForwardDstType(3);
			info.setNoAnswerForwardType(3);
			info.setDndForwardType(3);
			info.setDndType(0);
			info.setId(id);
		}

		// The caller's FunctionInfo is changed too: its id becomes the profile id stored as
		// profileid.
		info.setId(id);
		ContentValues values = new ContentValues();
		values.put("profileid", info.getId());
		values.put("dnd", info.getDnd());
		values.put("callwaiting", info.getCallwaiting());
		values.put("callwaitingtone", info.getCallwaitingtone());
		values.put("alwaysforwarddst", info.getAlwaysforwarddst());
		values.put("busyforwarddst", info.getBusyforwarddst());
		values.put("noanswerfordst", info.getNoanswerfordst());
		values.put("noanswertime", info.getNoanswertime());
		values.put("dndforwarddst", info.getDndforwarddst());
		values.put("always_for_type", info.getAlwaysForwardType());
		values.put("busy_for_type", info.getBusyForwardDstType());
		values.put("no_answer_for_type", info.getNoAnswerForwardType());
		values.put("dnd_for_type", info.getDndForwardType());
		values.put("dnd_type", info.getDndType());
		database.insert("function", null, values);
		System.out.println("InsertFunction updateId =" + info.getId());
	}

	public long getProfileActivite() {
		if (null == database) {
			this.open();
		}
		long ActiveId = -1;
		Cursor cursor = null;
		try {
			cursor = database.query("profiles",
					new String[] { "_id" }, "profileusing=1", null, null, null,
					null);
			// With several rows flagged active, the first row the query returns wins.
			cursor.moveToFirst();
			ActiveId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		} catch (Exception e) {
			// no active profile: -1
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ActiveId;
	}

	public void deleteFunctions() {
		if (null == database) {
			this.open();
		}

		database.delete("function", null, null);

	}

	public void UpdateFunction_ring(String ringName, int profileId, int isdss) {
		if (null == database) {
			this.open();
		}

		ContentValues values = new ContentValues();
		// isdss 0 sets the trunk ringtone and 1 the icm one; any other value leaves values empty,
		// which update rejects with an exception.
		if (isdss == 0) {
			values.put("ringtonetrunk", ringName);
		} else if (isdss == 1) {
			values.put("ringtoneicm", ringName);
		}

		database.update("function", values, "profileid=" + profileId, null);
		System.out.println("UpdateFunction_ring id =" + profileId);
	}

	public void UpdateFunction_ringVolume(int which, int profileid, int isDss) {
		if (null == database) {
			this.open();
		}
		System.out.println("UpdateFunction_ringVolume() which" + which);
		ContentValues values = new ContentValues();
		// 0 stores micgain and 1 playgain; other values leave values empty, which update rejects.
		if (isDss == 0) {
			values.put("micgain", which);
		} else if (isDss == 1) {
			values.put("playgain", which);
		}
		database.update("function", values, "profileid=" + profileid, null);
	}

	public String getCurrentRingPath(int isDss, int profileId) {

		if (null == database) {
			this.open();
		}
		// Stays "default" when the profile has no function row or isDss is neither 0 nor 1; a
		// stored NULL is returned as null.
		String path = "default";
		String[] project = new String[] { "_id", "ringtonetrunk" };
		if (isDss == 0) {
			project = new String[] { "_id", "ringtonetrunk" };
		} else if (isDss == 1) {
			project = new String[] { "_id", "ringtoneicm" };
		}

		Cursor cursor = database.query("function", project, "profileid="
				+ profileId, null, null, null, null);

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {

			if (isDss == 0) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow("ringtonetrunk"));
			} else if (isDss == 1) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow("ringtoneicm"));
			}
		}
		cursor.close();
		return path;
	}

}
