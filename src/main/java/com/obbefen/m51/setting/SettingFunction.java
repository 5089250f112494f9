/*
 * Edits and saves a phone's call-handling settings: do-not-disturb, call waiting, four
 * call-forwarding rules, microphone and playback gain, and separate trunk and ICM ringtones. On
 * creation the activity copies values from the Settings singleton and the PREF_SETTING preferences
 * into its checkboxes and text fields. The Done button reverses that path: it writes every field
 * back to Settings, sends one XML config string to TcCallManager, stores a FunctionInfo record
 * through CallLogDataSource and refreshes the status notification. Gain choices and ringtone picks
 * are saved as soon as their dialogs are confirmed, not by Done. The ringtone picker runs in
 * stages: a click posts to the handler, a worker thread builds the list adapter, and a delayed
 * message opens the list dialog, whose shared MediaPlayer previews entries until a call-state
 * event, the dialog closing or onDestroy stops it.
 */
package com.obbefen.m51.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.setting.profiles.FunctionInfo;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.MyRingtones;
import com.obbefen.m51.support.RingtonesManagerDbAdater;
import com.obbefen.m51.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for clicks on its own buttons and rows, and for call-state events. It registers as a
 * call-state listener in onCreate and removes itself in onDestroy.
 */
public class SettingFunction extends ManualBase implements View.OnClickListener,
		TcServiceCallback.ICallStateListener {
	/**
	 * Static, so once a launch from SettingRegisterAndFunction sets it to 5, later instances of
	 * this screen in the same process also see 5.
	 */
	private static int fromWhere_function = 0;
	private Button cancelButton;
	private Button nextButton;
	private Button backButton;
	private CheckBox dndIcm;
	private CheckBox dndTrunk;
	private CheckBox callWaiting;
	private CheckBox callWaitingTone;
	private EditText alwaysForDes;
	private EditText busyForDes;
	private EditText noAnswerForDes;
	private EditText noAnswerForTime;
	private EditText dndForDes;
	private CheckBox alwaysForIcm;
	private CheckBox alwaysForTrunk;
	private CheckBox busyForIcm;
	private CheckBox busyForTrunk;
	private CheckBox noAnswerForIcm;
	private CheckBox noAnserForTrunk;
	private CheckBox dndForIcm;
	private CheckBox dndForTrunk;
	private LinearLayout setFor3054;
	/**
	 * DND encoding: 0 none, 1 ICM only, 2 trunk only, 3 both. The Done handler declares a local
	 * dndType that hides this field.
	 */
	private int dndType;
	/**
	 * The four forwarding types use a different encoding from DND: 0 both, 1 ICM only, 2 trunk
	 * only, 3 neither.
	 */
	private int alwaysForType;
	private int busyForType;
	private int noAnswerForType;
	private int dndForType;

	private ProgressDialog m_RingDialog = null;// 加载铃声对话框
	/**
	 * Handler code meaning the ringtone list has loaded and the picker may open. It differs from
	 * SHOW_DIALOG (101), which starts the load.
	 */
	private final int LOAD_RINGTONE_TIMEOUT = 100;
	private RelativeLayout trunkRing;
	private RelativeLayout icmRing;
	private CallLogDataSource mDbManager;
	/**
	 * Record key read from the launching intent, or -1 if the intent has none. It is passed to
	 * every CallLogDataSource update on this screen.
	 */
	private int id = -1;

	private MyRingtones myRingtones;
	private RingtonesManagerDbAdater mRingtonesDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TcServiceCallback.addCallSateListener(this);
		setContentView(R.layout.act_setting_t_function);

		Intent fromIntent = getIntent();
		if (fromIntent != null) {
			// fromWhere_function is changed only when the extra matches. Any other caller leaves
			// its earlier static value in place.
			String fromClass = fromIntent.getStringExtra("From_Where");
			if (fromClass != null) {
				if (fromClass.equals("SettingRegisterAndFunction")) {
					fromWhere_function = 5;
				}
			}
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			id = b.getInt("id", -1);
		}

		mDbManager = CallLogDataSource.getInstance(this);
		TextView txt = (TextView) this.findViewById(R.id.setting_basic_txt);
		txt.setText(R.string.setting_function);
		backButton = (Button) findViewById(R.id.setting_back);
		backButton.setVisibility(View.GONE);
		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		nextButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);

		dndType = Settings.getInstance().getDndType();

		dndIcm = (CheckBox) findViewById(R.id.setting_dnd_icm);
		dndTrunk = (CheckBox) findViewById(R.id.setting_dnd_trunk);
		// Decodes the stored DND value into two boxes. For example, 3 checks both, 2 checks only
		// trunk and 0 clears both.
		if ((dndType == 1)
				|| (dndType == 3)) {
			dndIcm.setChecked(true);

		} else {
			dndIcm.setChecked(false);
		}

		if ((dndType == 2)
				|| (dndType == 3)) {
			dndTrunk.setChecked(true);

		} else {
			dndTrunk.setChecked(false);
		}

		callWaiting = (CheckBox) findViewById(R.id.setting_call_waiting);
		callWaiting.setChecked(Settings.getInstance().isCallWaiting());

		callWaitingTone = (CheckBox) findViewById(R.id.setting_callwaiting_tone);
		callWaitingTone.setChecked(Settings.getInstance().isCallWaitingTone());

		alwaysForDes = (EditText) findViewById(R.id.setting_always_forward_dst);
		alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());

		alwaysForIcm = (CheckBox) findViewById(R.id.alwarys_icm);
		alwaysForTrunk = (CheckBox) findViewById(R.id.always_trunk);
		alwaysForType = Settings.getInstance().isAlwaysForward();
		// Forwarding decode: 0 checks both boxes and 3 checks neither. For example, alwaysForType
		// 1 checks only alwaysForIcm.
		if ((alwaysForType == 1)
				|| (alwaysForType == 0)) {
			alwaysForIcm.setChecked(true);
		} else {
			alwaysForIcm.setChecked(false);
		}

		if ((alwaysForType == 2)
				|| (alwaysForType == 0)) {
			alwaysForTrunk.setChecked(true);
		} else {
			alwaysForTrunk.setChecked(false);
		}

		busyForDes = (EditText) findViewById(R.id.setting_busy_forward_dst);
		busyForDes.setText(Settings.getInstance().getBusyForwardDst());

		busyForIcm = (CheckBox) findViewById(R.id.busy_icm);
		busyForTrunk = (CheckBox) findViewById(R.id.busy_trunk);
		busyForType = Settings.getInstance().isBusyForward();
		if ((busyForType == 1)
				|| (busyForType == 0)) {
			busyForIcm.setChecked(true);
		} else {
			busyForIcm.setChecked(false);
		}

		if ((busyForType == 2)
				|| (busyForType == 0)) {
			busyForTrunk.setChecked(true);
		} else {
			busyForTrunk.setChecked(false);
		}

		noAnswerForDes = (EditText) findViewById(R.id.setting_noanver_forward_dst);
		noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());

		noAnswerForTime = (EditText) findViewById(R.id.setting_dnd_forward_time);
		noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());

		noAnswerForIcm = (CheckBox) findViewById(R.id.no_answer_icm);
		noAnserForTrunk = (CheckBox) findViewById(R.id.no_answer_trunk);
		noAnswerForType = Settings.getInstance().getNoAnserType();
		if ((noAnswerForType == 1)
				|| (noAnswerForType == 0)) {
			noAnswerForIcm.setChecked(true);
		} else {
			noAnswerForIcm.setChecked(false);
		}

		if ((noAnswerForType == 2)
				|| (noAnswerForType == 0)) {
			noAnserForTrunk.setChecked(true);
		} else {
			noAnserForTrunk.setChecked(false);
		}

		dndForDes = (EditText) findViewById(R.id.setting_dnd_forward_dst);
		dndForDes.setText(Settings.getInstance().getDndForwardDst());

		dndForIcm = (CheckBox) findViewById(R.id.dnd_for_icm);
		dndForTrunk = (CheckBox) findViewById(R.id.dnd_for_trunk);
		dndForType = Settings.getInstance().getDndForwardType();
		if ((dndForType == 1)
				|| (dndForType == 0)) {
			dndForIcm.setChecked(true);
		} else {
			dndForIcm.setChecked(false);
		}

		if ((dndForType == 2)
				|| (dndForType == 0)) {
			dndForTrunk.setChecked(true);
		} else {
			dndForTrunk.setChecked(false);
		}
		// When appType is 0 or app_type is "M51", the 3054 section is hidden. The DND rows are
		// hidden too if the system reports no DND support.
		if ((TcServiceCallback.appType == 0)
				|| (MainActivity.app_type.equals("M51"))) {
			setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
			setFor3054.setVisibility(View.GONE);
			findViewById(R.id.set_for_3054_txt).setVisibility(View.GONE);

			if (!IGSysInformation.getInstance().checkSupportDND()) {
				findViewById(R.id.setting_dnd).setVisibility(View.GONE);
				findViewById(R.id.setting_dnd_icm).setVisibility(View.GONE);
				findViewById(R.id.setting_dnd_trunk).setVisibility(View.GONE);
				findViewById(R.id.setting_icm_dnd_txt).setVisibility(View.GONE);
				findViewById(R.id.setting_trunk_dnd_txt).setVisibility(
						View.GONE);
			}
		}

		trunkRing = (RelativeLayout) findViewById(R.id.trunk_layout);
		icmRing = (RelativeLayout) findViewById(R.id.icm_layout);
		trunkRing.setOnClickListener(this);
		icmRing.setOnClickListener(this);

		// Built once and reused: it is shown each time the picker starts loading, hidden (not
		// dismissed) when loading ends, and cancelled in onDestroy.
		m_RingDialog = new ProgressDialog(this);
		m_RingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_RingDialog.setTitle(getString(R.string.load_ringtones));
		m_RingDialog.setMessage(getString(R.string.load_ringtones_waiting));

		setMicGain = (LinearLayout) findViewById(R.id.setting_mic_gain);
		setMicGain.setOnClickListener(this);
		
		setPlayGain = (LinearLayout) findViewById(R.id.setting_play_gain);
		setPlayGain.setOnClickListener(this);
		
		initMicGainPart();
		initPlayGainPart();

		mActivity = this;
		// The watcher is attached after the field was filled from Settings, so loading the saved
		// time does not trigger validation or toasts.
		noAnswerForTime.addTextChangedListener(mTextWatcher);
	}
	
	private LinearLayout setMicGain;
	private TextView micGainShow;
	private int storeMicChooseItemTem;
	private int storeMicChooseItem;
	/**
	 * Reads the stored mic gain index from PREF_SETTING. If nothing was stored, it uses 2, the
	 * normal level.
	 */
	private void initMicGainPart() {
		micGainShow = (TextView) findViewById(R.id.mic_gain_set);
		storeMicChooseItem = this.getSharedPreferences(
				"PREF_SETTING", 0).getInt("MIC_GAIN",
				2);
		setMicGainShow(storeMicChooseItem);
	}

	/**
	 * Maps gain indexes 0 to 4 to their labels. Any other value leaves the label text unchanged.
	 */
	private void setMicGainShow(int storeMicChooseItem) {
		switch (storeMicChooseItem) {
		case 0:
			micGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1:
			micGainShow.setText(getString(R.string.mic_gain_low));
			break;
		case 2:
			micGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3:
			micGainShow.setText(getString(R.string.mic_gain_high));
			break;
		case 4:
			micGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}
	
	private LinearLayout setPlayGain;
	private TextView playGainShow;
	private int storePlayChooseItemTem;
	private int storePlayChooseItem;
	/**
	 * Same flow as the mic gain, with the PLAY_GAIN key. The playback labels reuse the mic_gain
	 * strings.
	 */
	private void initPlayGainPart() {
		playGainShow = (TextView) findViewById(R.id.paly_gain_set);
		storePlayChooseItem = this.getSharedPreferences(
				"PREF_SETTING", 0).getInt("PLAY_GAIN",
				2);
		setPlayGainShow(storePlayChooseItem);
	}
	
	private void setPlayGainShow(int storeChooseItem) {
		switch (storeChooseItem) {
		case 0:
			playGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1:
			playGainShow.setText(getString(R.string.mic_gain_low));
			break;
		case 2:
			playGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3:
			playGainShow.setText(getString(R.string.mic_gain_high));
			break;
		case 4:
			playGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}

	protected void onPause() {

		super.onPause();
	}

	/**
	 * Detaches the call-state listener, stops any ringtone preview, closes the picker and cancels
	 * the progress dialog.
	 */
	protected void onDestroy() {
		super.onDestroy();

		TcServiceCallback.delCallStateListener(this);
		stopTestRinging();

		if (m_RingDialog != null) {
			try {
				m_RingDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i("rk", " setting function,"
				+ String.valueOf(TcServiceCallback.appType));
		// Repeats part of the hiding done in onCreate. If DND is unsupported, only dndIcm is
		// hidden here.
		if ((TcServiceCallback.appType == 0)
				|| (MainActivity.app_type.equals("M51"))) {

			setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
			setFor3054.setVisibility(View.GONE);
			if (!IGSysInformation.getInstance().checkSupportDND()) {
				dndIcm.setVisibility(View.GONE);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// RingType records which ring is being edited. The handler reads it about one second
		// later, when it opens the picker.
		case R.id.trunk_layout: {
			RingType = TRUNK_RING_TYPE;
			Message msg = new Message();
			msg.what = SHOW_DIALOG;
			handler.sendMessage(msg);
		}
			break;
		case R.id.icm_layout: {
			RingType = ICM_RING_TYPE;
			Message msg1 = new Message();
			msg1.what = SHOW_DIALOG;
			handler.sendMessage(msg1);
		}
			break;
		case R.id.setting_mic_gain:{
			showMicGainSetDialog();
		}
			break;
			case R.id.setting_play_gain:{
				showPlayGainSetDialog();
			}
				break;
		case R.id.setting_cancel:
			finish();
			break;
		// Done: nothing is saved while lineStatus is not 1. In that case only a toast appears and
		// the screen stays open.
		case R.id.setting_next: {
			TcServiceCallback.getInstance();
			if (TcServiceCallback.lineStatus != 1) {
				Toast.makeText(v.getContext(), R.string.offline_save_disable,
						Toast.LENGTH_SHORT).show();
				break;
			}

			String alwaysForDesStr = alwaysForDes.getText().toString();
			String busyForDesStr = busyForDes.getText().toString();
			String noAnswerForDesStr = noAnswerForDes.getText().toString();
			String dndForDesStr = dndForDes.getText().toString();
			// All four destinations are checked before returning, so every field that matches the
			// number plan is reverted to its saved value, not just the first.
			boolean isPlan = false;

			if (alwaysForDesStr != null) {
				if (Utils.isInNumberPlan(alwaysForDesStr)) {
					Log.i("rk", "always forward dest is in number plan");
					alwaysForDes.setText(Settings.getInstance()
							.getAlwaysForwardDst());
					isPlan = true;
				}
			}
			if (busyForDesStr != null) {
				if (Utils.isInNumberPlan(busyForDesStr)) {
					Log.i("rk", "busy forward dest is in number plan");
					busyForDes
							.setText(Settings.getInstance().getBusyForwardDst());
					isPlan = true;
				}
			}
			if (noAnswerForDesStr != null) {
				if (Utils.isInNumberPlan(noAnswerForDesStr)) {
					Log.i("rk", "no answer forward dest is in number plan");
					noAnswerForDes.setText(Settings.getInstance()
							.getNoAnserForDst());
					isPlan = true;
				}
			}
			if (dndForDesStr != null) {
				if (Utils.isInNumberPlan(dndForDesStr)) {
					Log.i("rk", "dnd forward dest is in number plan");
					dndForDes
							.setText(Settings.getInstance().getDndForwardDst());
					isPlan = true;
				}
			}

			// A destination in the number plan aborts the whole save: nothing reaches Settings,
			// TcCallManager or the database, and the screen stays open.
			if (isPlan) {
				Log.i("rk", "some cfw is in number plan, so return");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.setting_cfw_error)
						.setMessage(R.string.setting_cfw_info).setCancelable(
								true).setPositiveButton(
								R.string.setting_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				AlertDialog mDialog = builder.create();
				mDialog.show();
				break;
			}

			int dndType;

			// Settings is updated before the XML is built. The notification logic further down
			// reads these new values back from Settings.
			Settings.getInstance().setIcmDnd(dndIcm.isChecked());
			Settings.getInstance().setTrunkDnd(dndTrunk.isChecked());
			System.out.println("SettingFunction() setIcmDnd"
					+ dndIcm.isChecked());
			Settings.getInstance().setCallWaiting(callWaiting.isChecked());
			Settings.getInstance().setCallWaitingTone(
					callWaitingTone.isChecked());
			Settings.getInstance().setAlwaysForwardDst(
					alwaysForDes.getText().toString());
			Settings.getInstance()
					.setBusyForwardDst(busyForDes.getText().toString());
			Settings.getInstance().setNoAnserForDst(
					noAnswerForDes.getText().toString());
			Settings.getInstance().setNoAnserForTime(
					noAnswerForTime.getText().toString());
			Settings.getInstance().setDndForwardDst(
					dndForDes.getText().toString());

			// Encodes the two DND boxes. For example, ICM checked and trunk unchecked gives 1, and
			// both checked gives 3.
			if (dndIcm.isChecked()) {
				if (dndTrunk.isChecked()) {
					dndType = 3;
				} else {
					dndType = 1;
				}
			} else {
				if (dndTrunk.isChecked()) {
					dndType = 2;
				} else {
					dndType = 0;
				}
			}
			Settings.getInstance().setDndType(dndType);

			int alwaysType;
			// Encodes with the forwarding scheme. For example, ICM and trunk both checked gives 0,
			// trunk alone gives 2, and neither gives 3.
			if (alwaysForIcm.isChecked()) {
				if (alwaysForTrunk.isChecked()) {
					alwaysType = 0;
				} else {
					alwaysType = 1;
				}
			} else {
				if (alwaysForTrunk.isChecked()) {
					alwaysType = 2;
				} else {
					alwaysType = 3;
				}
			}
			Settings.getInstance().setAlwaysForward(alwaysType);

			int busyType;
			if (busyForIcm.isChecked()) {
				if (busyForTrunk.isChecked()) {
					busyType = 0;
				} else {
					busyType = 1;
				}
			} else {
				if (busyForTrunk.isChecked()) {
					busyType = 2;
				} else {
					busyType = 3;
				}
			}
			Settings.getInstance().setBusyForward(busyType);

			int noAswerType;
			if (noAnswerForIcm.isChecked()) {
				if (noAnserForTrunk.isChecked()) {
					noAswerType = 0;
				} else {
					noAswerType = 1;
				}
			} else {
				if (noAnserForTrunk.isChecked()) {
					noAswerType = 2;
				} else {
					noAswerType = 3;
				}
			}
			Settings.getInstance().setNoAnserType(noAswerType);

			int dndForType;
			if (dndForIcm.isChecked()) {
				if (dndForTrunk.isChecked()) {
					dndForType = 0;
				} else {
					dndForType = 1;
				}
			} else {
				if (dndForTrunk.isChecked()) {
					dndForType = 2;
				} else {
					dndForType = 3;
				}
			}
			Settings.getInstance().setDndForwardType(dndForType);

			// Builds the config by plain string concatenation with one tag per setting. System_DND
			// repeats the dndType encoding computed above.
			String strConfig = "<Config>";
			if (dndIcm.isChecked()) {
				if (dndTrunk.isChecked()) {
					strConfig += "<System_DND>"
							+ 3
							+ "</System_DND>";
				} else {
					strConfig += "<System_DND>"
							+ 1
							+ "</System_DND>";
				}
			} else {
				if (dndTrunk.isChecked()) {
					strConfig += "<System_DND>"
							+ 2
							+ "</System_DND>";
				} else {
					strConfig += "<System_DND>"
							+ 0
							+ "</System_DND>";
				}
			}

			strConfig += "<Line_FwdAlwaysType>" + alwaysType
					+ "</Line_FwdAlwaysType>";
			strConfig += "<Line_FwdBusyType>" + busyType
					+ "</Line_FwdBusyType>";
			strConfig += "<Line_FwdNoAnswerType>" + noAswerType
					+ "</Line_FwdNoAnswerType>";
			strConfig += "<Line_FwdDndType>" + dndForType
					+ "</Line_FwdDndType>";

			// Booleans are sent as "1" or "0". The same str variable is then reused for each
			// destination and time value.
			String str = "1";
			if (!callWaiting.isChecked()) {
				str = "0";
			}
			strConfig += "<System_CallWaiting>" + str
					+ "</System_CallWaiting>";

			str = "1";
			if (!callWaitingTone.isChecked()) {
				str = "0";
			}
			strConfig += "<System_CallWaitingTone>" + str
					+ "</System_CallWaitingTone>";
			str = alwaysForDes.getText().toString();
			strConfig += "<Line_FwdAlways>" + str
					+ "</Line_FwdAlways>";
			str = busyForDes.getText().toString();
			strConfig += "<Line_FwdBusy>" + str
					+ "</Line_FwdBusy>";
			str = noAnswerForDes.getText().toString();
			strConfig += "<Line_FwdNoAnswer>" + str
					+ "</Line_FwdNoAnswer>";
			str = noAnswerForTime.getText().toString();
			strConfig += "<Line_NoAnswerTime>" + str
					+ "</Line_NoAnswerTime>";
			str = dndForDes.getText().toString();
			strConfig += "<Line_FwdDnd>" + str + "</Line_FwdDnd>";
			strConfig += "</Config>";
			Log.i("rk", strConfig);
			// The XML goes to the call manager first. Settings.saveAndApply runs afterwards on the
			// values already stored in the singleton.
			TcCallManager.GetInstance().Config(strConfig);
			Settings.getInstance().saveAndApply(this);

			// The first argument is the ICM DND box only. The combined DND value is set separately
			// through setDndType.
			FunctionInfo finfo = new FunctionInfo(dndIcm.isChecked() ? 1 : 0,
					callWaiting.isChecked() ? 1 : 0, callWaitingTone
							.isChecked() ? 1 : 0, alwaysForDes.getText()
							.toString(), busyForDes.getText().toString(),
					noAnswerForDes.getText().toString(), noAnswerForTime
							.getText().toString(), dndForDes.getText()
							.toString());

			finfo.setDndType(dndType);
			finfo.setAlwaysForwardType(alwaysType);
			finfo.setBusyForwardDstType(busyType);
			finfo.setNoAnswerForwardType(noAswerType);
			finfo.setDndForwardType(dndForType);
			finfo.setId(id);

			System.out.println("SetttingsFunction strConfig =" + strConfig);
			CallLogDataSource.getInstance(this).updataFunction(finfo, id);
			NotificationMgr Nmgr = NotificationMgr.getDefault();
			// Picks one notification by priority: an active always-forward or DND-forward gives
			// type 1, plain DND gives 2, busy or no-answer forwarding gives 3, otherwise 4. Type 0
			// is used when not logged in.
			if (Settings.getInstance().isLoggedIn()) {
				if ((!TextUtils.isEmpty(Settings.getInstance()
						.getAlwaysForwardDst())
						&& Settings.getInstance().isAlwaysForward() != 3)
						|| (Settings.getInstance().getDndForwardType() != 3
								&& !TextUtils
										.isEmpty(Settings.getInstance()
												.getDndForwardDst()) && Settings
								.getInstance().getDndType() > 0)) {

					// A forward counts as active only if its destination is non-empty and its type
					// is not 3. DND forwarding also needs dndType above 0.
					Nmgr.updateAlwaysForwardNotification();
					Nmgr.setNotificationType(1);

				} else if (Settings.getInstance().getDndType() > 0) {
					Nmgr.updatesetDNDNotification();
					Nmgr.setNotificationType(2);
				}

				else {
					if ((!TextUtils.isEmpty(Settings.getInstance()
							.getBusyForwardDst()) && Settings.getInstance()
							.isBusyForward() != 3)
							|| (!TextUtils.isEmpty(Settings.getInstance()
									.getNoAnserForDst()) && Settings
									.getInstance().getNoAnserType() != 3)) {
						Nmgr.updateBusyOrNOAnswerForwardNotification();
						Nmgr.setNotificationType(3);
					} else {
						Nmgr.updateRegisterNotification();
						Nmgr.setNotificationType(4);
					}
				}
			} else {
				Nmgr.updateUnRegisterNotification();
				Nmgr.setNotificationType(0);
			}
			ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
			// The icon resource id is keyed by the current thread id in a fresh map, which is
			// passed to ErrorCodeSubject.
			mHashMap = new HashMap<Long, Integer>();
			int resId = PhoneUtils.getNoticationIcon();
			mHashMap.put(Thread.currentThread().getId(), Integer.valueOf(resId));
			codeSubject.updateIcon(mHashMap);

			finish();
		}
			break;
		}
	}
	private HashMap<Long, Integer> mHashMap;
	
	private void showMicGainSetDialog() {
		String items[] = { getString(R.string.mic_gain_lowest),
				getString(R.string.mic_gain_low),
				getString(R.string.mic_gain_normal),
				getString(R.string.mic_gain_high),
				getString(R.string.mic_gain_highest) };

		// The dialog edits a temporary copy, so closing it without confirming leaves
		// storeMicChooseItem and the preference unchanged.
		storeMicChooseItemTem = storeMicChooseItem;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_mic_gain));
		builder.setSingleChoiceItems(items, storeMicChooseItem,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						storeMicChooseItemTem = which;
						// Selecting index 3 or 4 (high or highest) shows a warning toast. The
						// selection is still accepted.
						if (which == 3 || which == 4) {
							Toast.makeText(SettingFunction.this,
									getString(R.string.mic_gain_toast),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		// The positive slot holds the cancel label and does nothing. Only the negative button,
		// which holds the confirm label, applies the choice.
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setNegativeButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the index is persisted, the label is updated, the index is
						// converted to a gain for the media engine and recorded in the database
						// with flag 0 for mic.
						storeMicChooseItem = storeMicChooseItemTem;
						SharedPreferences.Editor edit = SettingFunction.this
								.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE)
								.edit();
						edit.putInt("MIC_GAIN",
								storeMicChooseItem);
						edit.commit();
						setMicGainShow(storeMicChooseItem);

						float micGain = Utils
								.getMcGainData(storeMicChooseItem);
						Log.i("rk_tst", "set mic gain:"+micGain);
						MediaEngineCoreManager.getInstance().SetMicGain(
								micGain);
						mDbManager.UpdateFunction_ringVolume(
								storeMicChooseItem, id, 0);
					}
				});
		AlertDialog display = builder.create();
		display.show();
	}
	
	private void showPlayGainSetDialog() {
		String items[] = { getString(R.string.mic_gain_lowest),
				getString(R.string.mic_gain_low),
				getString(R.string.mic_gain_normal),
				getString(R.string.mic_gain_high),
				getString(R.string.mic_gain_highest) };

		// Same temporary-copy pattern as the mic gain dialog. On confirm the index goes to
		// PLAY_GAIN, SetPlayGain and the database with flag 1.
		storePlayChooseItemTem = storePlayChooseItem;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_play_gain));
		builder.setSingleChoiceItems(items, storePlayChooseItem,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						storePlayChooseItemTem = which;
						if (which == 3 || which == 4) {
							Toast.makeText(SettingFunction.this,
									getString(R.string.mic_gain_toast),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setNegativeButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the index is persisted and applied like mic gain, and
						// recorded with flag 1 for play.
						storePlayChooseItem = storePlayChooseItemTem;
						SharedPreferences.Editor edit = SettingFunction.this
								.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE)
								.edit();
						edit.putInt("PLAY_GAIN",
								storePlayChooseItem);
						edit.commit();
						setPlayGainShow(storePlayChooseItem);

						float micGain = Utils
								.getPlayGainData(storePlayChooseItem);
						Log.i("rk_tst", "set play gain:"+micGain);
						MediaEngineCoreManager.getInstance().SetPlayGain(
								micGain);
						mDbManager.UpdateFunction_ringVolume(
								storePlayChooseItem, id, 1);
					}
				});
		AlertDialog display = builder.create();
		display.show();
	}

	private RingSettingAdapter ringAdapter;
	private AlertDialog dlg;
	private final int SHOW_DIALOG = 101;
	int RingType = -1;
	/**
	 * Ring type codes. They select the preference key, the database column and the MainActivity
	 * field that a pick updates.
	 */
	private static final int TRUNK_RING_TYPE = 0;
	private static final int ICM_RING_TYPE = 1;

	/**
	 * 显示等待对话框
	 */
	public void showWaitingRingtoneLoadedProgressDialog() {
		// Shows the spinner, then builds the adapter on a worker thread. The adapter constructor
		// queries MediaStore, scans storage and uses the database, all off the UI thread.
		Log.i("tst", "showWaitingRingtoneLoadedProgressDialog");
		m_RingDialog.show();

		new Thread() {
			public void run() {
				// The constructor posts the delayed open message before it returns, and
				// ringAdapter is assigned only after that. The dialog reads this field when the
				// message arrives one second later.
				ringAdapter = new RingSettingAdapter(SettingFunction.this);
			}
		}.start();
	}

	/**
	 * Created on the UI thread, so both messages are handled there, even though
	 * LOAD_RINGTONE_TIMEOUT is sent from the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_RINGTONE_TIMEOUT:
				// Any exception while building the picker is caught and printed, leaving the
				// spinner hidden and no dialog open.
				m_RingDialog.hide();
				try {
					ShowRingSelectDialog(RingType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_DIALOG:
				showWaitingRingtoneLoadedProgressDialog();
				break;
			}
		}
	};

	/**
	 * One player is shared by the picker rows and the dialog buttons. isRingtonePlaying tells a
	 * row click whether to replace the player or reuse it.
	 */
	private MediaPlayer mp = null;
	private boolean isRingtonePlaying = false;
	/**
	 * An empty string means no row has been tapped since the dialog opened or was last cleared. In
	 * that case OK saves nothing.
	 */
	private String selectedRingtonePath = "";

	private void ShowRingSelectDialog(int type) {
		// Any earlier preview player is released first, so each picker opening starts with a
		// fresh, idle MediaPlayer.
		if (mp != null) {
			mp.release();
		}
		mp = new MediaPlayer();
		View DialogView = LayoutInflater.from(this).inflate(
				R.layout.ring_setting_dialog, null);
		ListView lv = (ListView) DialogView.findViewById(R.id.ring_settings_lv);

		lv.setAdapter(ringAdapter);
		lv.setCacheColorHint(0);

		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.ring_settings) + getRingName(type))
				.setView(DialogView).setNegativeButton(
						getString(R.string.editcontact_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mp != null) {
									try {
										// On OK the tapped path is saved in three places:
										// preferences (RING_TONE_TRUNK or RING_TONE_ICM), the
										// database row for id, and the static MainActivity field
										// that getRingName reads.
										if (!selectedRingtonePath
												.equalsIgnoreCase("")) {
											SharedPreferences.Editor editor = getSharedPreferences(
													"PREF_SETTING", 0).edit();

											if (type == TRUNK_RING_TYPE) {
												editor
														.putString(
																"RING_TONE_TRUNK",
																selectedRingtonePath);
												Log
														.i("rk",
																("save trunk path:" + selectedRingtonePath));
												System.out
														.println(("save trunk path:" + selectedRingtonePath));
												editor.commit();
												mDbManager
														.UpdateFunction_ring(
																selectedRingtonePath,
																id,
																TRUNK_RING_TYPE);
												MainActivity.ring_type_trunk = selectedRingtonePath;
											}
											if (type == ICM_RING_TYPE) {
												editor
														.putString(
																"RING_TONE_ICM",
																selectedRingtonePath);
												Log
														.i("rk",
																("save icm path:" + selectedRingtonePath));
												System.out
														.println(Log
																.i("rk",
																		("save icm path:" + selectedRingtonePath)));
												editor.commit();
												mDbManager
														.UpdateFunction_ring(
																selectedRingtonePath,
																id,
																ICM_RING_TYPE);
												MainActivity.ring_type_icm = selectedRingtonePath;
											}
											selectedRingtonePath = "";
										}
										// Saving happens inside the player check, so if
										// stopTestRinging has already set mp to null, OK saves
										// nothing.
										mp.release();
										mp = null;
										isRingtonePlaying = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// cancel() triggers the cancel listener, which calls
								// stopTestRinging. With mp already null, that call only cancels
								// dlg again.
								dlg.cancel();
							}
						}).setPositiveButton(
						getString(R.string.editcontact_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mp != null) {
									try {
										selectedRingtonePath = "";
										mp.release();
										mp = null;
										isRingtonePlaying = false;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								dlg.cancel();
							}
						});
		dlg = build.create();
		// Closing the dialog by back press or outside touch also goes through cancel, so the
		// preview stops and the pending selection is cleared.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTestRinging();
			}
		});
		dlg.show();
	}

	/**
	 * Releases the preview player, clears the pending selection and closes the picker. It is
	 * called from onDestroy, onCallState and the dialog's cancel listener.
	 */
	private void stopTestRinging() {
		if (mp != null) {
			try {
				selectedRingtonePath = "";
				mp.release();
				mp = null;
				isRingtonePlaying = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (dlg != null) {
			dlg.cancel();
		}
	}

	/**
	 * Builds the "(name)" suffix for the picker title from the saved path. The markers "default"
	 * and "sdk" map to the default ring and no-ring labels.
	 */
	private String getRingName(int type) {
		String ringName = "";
		String path = "";
		if (type == TRUNK_RING_TYPE) {
			path = MainActivity.ring_type_trunk;
		}
		if (type == ICM_RING_TYPE) {
			path = MainActivity.ring_type_icm;
		}
		if (path.equals("default"))
			ringName = "(" + getString(R.string.setting_default_ring) + ")";
		else if (path.equals("sdk"))
			ringName = "(" + getString(R.string.setting_no_ring) + ")";
		else {
			if (!path.equals("")) {
				// "ringtones" is 9 characters, so adding 10 skips the word and the separator after
				// it. For example, "/sdcard/ringtones/a.mp3" becomes "(a.mp3)", and a path without
				// "ringtones" gives an empty string.
				int n = path.lastIndexOf("ringtones");
				if (n != -1) {
					int start = n + 10;
					if ((start >= 0) && (start <= path.length())) {
						ringName = path.substring(start);
						ringName = "(" + ringName + ")";
					}
				}
			}
		}

		return ringName;
	}

	/**
	 * All loading runs in the constructor, in order: system and MediaStore entries, then storage
	 * files, then a rebuild through the ringtone database, and finally the delayed open message.
	 */
	private class RingSettingAdapter extends BaseAdapter {
		public RingSettingAdapter(Context context) {
			loadSystemRing();
			Log
					.i("km",
							("loadSystemRing() ringToneList size =" + ringToneList[0]
									.size()));
			loadCustomizedRing();
			Log
					.i("km",
							("loadCustomizedRing() ringToneList size =" + ringToneList[0]
									.size()));
			delaytoDisplay();
		}

		public int getCount() {
			return ringToneList[0].size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Each row shows a path and a name from the parallel lists. Tapping the name records the
		 * path as the pending selection and starts a preview.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(SettingFunction.this,
						R.layout.child_ring_setting_layout, null);

			}
			TextView path = (TextView) convertView
					.findViewById(R.id.ring_setting_path);
			TextView name = (TextView) convertView
					.findViewById(R.id.ring_setting_name);
			try {
				path.setText(ringToneList[0].get(position));
				name.setText(ringToneList[1].get(position));
			} catch (IndexOutOfBoundsException e) {

			}

			final String pathRoot = ringToneList[0].get(position);

			name.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					selectedRingtonePath = pathRoot;

					try {
						// On the first tap the player made in ShowRingSelectDialog is used. Later
						// taps release it and create a new one, because a prepared MediaPlayer
						// cannot take a new data source.
						if (isRingtonePlaying) {
							mp.release();
							mp = new MediaPlayer();
						} else
							isRingtonePlaying = true;

						// The "default" marker plays the app's raw ringing resource through a
						// resource Uri. Any other entry is passed to setDataSource as a file path.
						if (pathRoot.equals("default")) {
							Uri ringtoneUri = PhoneUtils.getResourceUri(
									SettingFunction.this, R.raw.ringing);
							mp.setDataSource(SettingFunction.this, ringtoneUri);
						} else {
							mp.setDataSource(pathRoot);
						}

						mp.setAudioStreamType(AudioManager.STREAM_RING);
						Log.i("tst", "pathRoot=" + pathRoot);
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Two parallel lists: index 0 holds paths or markers and index 1 holds display names. The same
	 * position in both describes one ringtone.
	 */
	private ArrayList<String>[] ringToneList;
	private ArrayList<String>[] tempRingtoneList;

	/**
	 * Starts the list with the "default" and "sdk" markers, then adds internal MediaStore audio
	 * sorted by display name.
	 */
	private ArrayList<String>[] loadSystemRing() {
		ringToneList = new ArrayList[2];
		ringToneList[0] = new ArrayList<String>();
		ringToneList[1] = new ArrayList<String>();
		ringToneList[0].add("default");
		ringToneList[1].add(getString(R.string.setting_default_ring));
		ringToneList[0].add("sdk");
		ringToneList[1].add(getString(R.string.setting_no_ring));
		ContentResolver cr = getContentResolver();
		String[] cols = new String[] { "_data", "_display_name", "is_ringtone" };

		Cursor cursor = cr.query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cols, null,
				null, "_display_name");

		if (cursor.moveToFirst()) {
			do {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				String isRingTone = cursor.getString(2);
				// A row is kept when is_ringtone is "1", or when the column is null. A row with
				// any other value is skipped.
				if (isRingTone != null) {
					if (isRingTone.equalsIgnoreCase(String.valueOf(1))) {
						ringToneList[0].add(path);
						ringToneList[1].add(name);
					}
				} else {
					ringToneList[0].add(path);
					ringToneList[1].add(name);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return ringToneList;
	}

	/**
	 * Adds every file in four fixed folders under external storage, without checking file type.
	 * The whole list is then written to the database and reloaded from it.
	 */
	private void loadCustomizedRing() {
		tempRingtoneList = new ArrayList[2];
		tempRingtoneList[0] = new ArrayList<String>();
		tempRingtoneList[1] = new ArrayList<String>();
		initRingToneDB();

		String ringDirectory[] = { "/audio/ringtones", "/ringtones",
				"/media/ringtones", "/media/audio/ringtones" };

		for (int j = 0; j < ringDirectory.length; j++) {
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Log.i("km", ("SDCardRoot=" + SDCardRoot));
			String dir = SDCardRoot + ringDirectory[j];
			File directory = new File(dir);
			if (directory.exists()) {
				Log.i("km", ("===> dir :" + dir));
				File[] files = directory.listFiles();
				// listFiles can return null, for example on an I/O error. An empty array keeps the
				// loop safe.
				if (files == null)
					files = new File[0];
				Log.i("km", ("===> Sum of songs:" + files.length));
				for (int i = 0; i < files.length; i++) {
					Log.i("km", ("name=" + files[i].getName()));
					Log.i("km", ("path=" + files[i].getAbsolutePath()));
					ringToneList[0].add(files[i].getAbsolutePath());
					ringToneList[1].add(files[i].getName());
				}
			}
			Log.i("km", ("ringDirectory size=" + ringToneList[0].size()));
		}

		sortCustomerRingAndInsert();
		SelectRingtoneFromDb();
	}

	/**
	 * Posts the open message one second later instead of opening at once. This message is what
	 * hides the spinner.
	 */
	private void delaytoDisplay() {
		Message msg = new Message();
		msg.what = LOAD_RINGTONE_TIMEOUT;
		handler.sendMessageDelayed(msg, 1000);
	}

	private void SelectRingtoneFromDb() {
		Cursor RingCursor = mRingtonesDB.queryRingtones();
		if (RingCursor.moveToFirst()) {
			do {
				// The database cursor puts the name in column 0 and the path in column 1, the
				// reverse of the list order, so they are swapped here.
				String name = RingCursor.getString(0);
				String path = RingCursor.getString(1);
				tempRingtoneList[0].add(path);
				tempRingtoneList[1].add(name);
			} while (RingCursor.moveToNext());
		}
		Log.i("km",
				("SelectRingtoneFromDb() ringToneList size=" + ringToneList[0].size()));
		// The list is replaced, not appended to, so the final order and contents are whatever
		// queryRingtones returns, including the two markers that were inserted earlier.
		ringToneList[0].clear();
		ringToneList[1].clear();
		ringToneList[0].addAll(tempRingtoneList[0]);
		ringToneList[1].addAll(tempRingtoneList[1]);
		mRingtonesDB.close();
		RingCursor.close();
	}

	/**
	 * Deletes every stored ringtone before inserting, so each picker opening rebuilds the table
	 * instead of adding duplicate rows.
	 */
	private void initRingToneDB() {
		myRingtones = new MyRingtones();
		mRingtonesDB = new RingtonesManagerDbAdater(this);
		mRingtonesDB.open();
		mRingtonesDB.deleteAllRingtones();
	}

	/**
	 * Inserts every current entry, including the two markers, together with a first letter from
	 * Utils.getTextsFirstLetter. One MyRingtones object is reused and its fields are overwritten
	 * before each insert.
	 */
	private void sortCustomerRingAndInsert() {
		Log
				.i("km",
						("sortCustomerRingAndInsert size=" + ringToneList[0].size()));
		String[] firstLetters = new String[ringToneList[0].size()];
		for (int i = 0; i < firstLetters.length; i++) {
			String name = ringToneList[1].get(i);
			String firstLetter = Utils.getTextsFirstLetter(name);
			firstLetters[i] = firstLetter;
			myRingtones.setName(ringToneList[1].get(i));
			myRingtones.setPath(ringToneList[0].get(i));
			myRingtones.setFirstLetter(firstLetters[i]);
			mRingtonesDB.inserDataToRingtones(myRingtones);
		}
	}

	/**
	 * Call state 3 stops any ringtone preview and closes the picker.
	 */
	public void onCallState(TcServiceCallback.CallState cs) {
		if (cs.state == 3) {
			stopTestRinging();
		}
	}

	/**
	 * When the screen was opened from SettingRegisterAndFunction, HAS_SETTING records that screen
	 * name through the inherited editor.
	 */
	public void onBackPressed() {

		super.onBackPressed();
		Log.e("rk", "fromWhere->fromWhere =" + fromWhere_function);

		if (fromWhere_function == 5) {
			// back_to class SettingRegisterAndFunction
			this.editor.putString("HAS_SETTING", "SettingRegisterAndFunction");// write
			// and
			// save
			Log.e("rk", "ManualBase->" + getLocalClassName());
			Log.e("rk", "ManualBase->SettingRegisterAndFunction");
			this.editor.commit();
		}
	}

	private Activity mActivity;
	/**
	 * Keeps the no-answer time between 1 and 60. An invalid entry is replaced by the saved
	 * Settings value, or by "15" if nothing is saved.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			Log.i("yy", "afterTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("yy", "onTextChanged : " + s.toString());
			// Empty text is allowed. For example, typing "75" shows the too-large toast and
			// restores the saved value, such as "20", while "0" shows the second toast instead.
			if (s.length() > 0) {
				int tNoAnswerTime = Integer.parseInt(s.toString());
				if (tNoAnswerTime > 60) {
					if (mActivity != null) {
						Toast.makeText(mActivity,
								getString(R.string.setting_no_answer_time_l),
								Toast.LENGTH_LONG).show();
					}
					if (Settings.getInstance().getNoAnserForTime().toString()
							.length() > 0) {
						// setText calls this watcher again with the restored value. The cursor is
						// then moved to the end so typing continues after the restored digits.
						noAnswerForTime.setText(Settings.getInstance()
								.getNoAnserForTime());
					} else {
						noAnswerForTime.setText("15");
					}
					noAnswerForTime.setSelection(noAnswerForTime.length());
				} else if (tNoAnswerTime == 0) {
					if (mActivity != null) {
						Toast.makeText(mActivity,
								getString(R.string.setting_no_answer_time_2),
								Toast.LENGTH_LONG).show();
					}
					if (Settings.getInstance().getNoAnserForTime().toString()
							.length() > 0) {
						noAnswerForTime.setText(Settings.getInstance()
								.getNoAnserForTime());
					} else {
						noAnswerForTime.setText("15");
					}
					noAnswerForTime.setSelection(noAnswerForTime.length());
				}
			}
		}
	};
}
