/*
 * Lets the user edit one function profile row, chosen by the "id" extra. The row covers
 * do-not-disturb, call waiting, four kinds of call forwarding, microphone and playback gain, and
 * the trunk and intercom ringtones. onCreate fills the widgets from a CallLogDataSource cursor, or
 * for several fields from the global Settings singleton when no id is passed. Pressing Done
 * validates the forward destinations and writes everything back through updataFunction. Gain and
 * ringtone choices are written to the database as soon as their own dialogs confirm, so Cancel
 * does not undo them. Ringtones are gathered on a worker thread and shown through a Handler after
 * a fixed delay.
 */
package com.obbefen.m51.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.MyRingtones;
import com.obbefen.m51.support.RingtonesManagerDbAdater;
import com.obbefen.m51.support.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives clicks for the Done and Cancel buttons, the two ringtone rows and the two gain rows. It
 * is also registered with TcServiceCallback as a call-state listener from onCreate until
 * onDestroy.
 */
public class SettingFunctionProfile extends Activity implements
		View.OnClickListener, TcServiceCallback.ICallStateListener  {
	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	private CheckBox dndIcm;
	private CheckBox dndTrunk;
	private CheckBox callWaiting;
	private CheckBox callWaitingTone;

	private EditText alwaysForDes;
	private CheckBox alwaysForIcm;
	private CheckBox alwaysForTrunk;
	/**
	 * Forward-type code read from the profile. 0 checks both the intercom and trunk boxes, 1
	 * checks intercom only, 2 checks trunk only, and 3 (as written on save) checks neither.
	 */
	private int alwaysForType;

	private EditText busyForDes;
	private CheckBox busyForIcm;
	private CheckBox busyForTrunk;
	/**
	 * Uses the same 0 to 3 encoding as alwaysForType.
	 */
	private int busyForType;
	
	private EditText noAnswerForDes;
	private CheckBox noAnswerForIcm;
	private CheckBox noAnserForTrunk;
	private EditText noAnswerForTime;
	private int noAnswerForType;
	
	private EditText dndForDes;
	private CheckBox dndForIcm;
	private CheckBox dndForTrunk;
	private int dndForType;
	
    private LinearLayout setFor3054;
	private LinearLayout setMicGain;
	private LinearLayout setPlayGain;
	
	private TextView micGainShow;
	private TextView playGainShow;
	
	/**
	 * Committed gain levels, 0 (lowest) to 4 (highest), as read from the database or as last
	 * confirmed. The Tem copies hold the choice while a gain dialog is open and replace these only
	 * on confirm.
	 */
	private int storeMicChooseItem;
	private int storePlayChooseItem;
	private int storeMicChooseItemTem;
	private int storePlayChooseItemTem;
	private CallLogDataSource mDbManager;
	
	private RingSettingAdapter ringAdapter;
	private RelativeLayout trunkRing;
	private RelativeLayout icmRing;
	/**
	 * Two parallel lists: index 0 holds paths and index 1 display names, so the same position in
	 * each describes one ringtone. loadSystemRing rebuilds the array each time an adapter is
	 * created. tempRingtoneList is the staging copy read back from the ringtone table.
	 */
	private ArrayList<String>[] ringToneList;
	private ArrayList<String>[] tempRingtoneList;
	private AlertDialog dlg;
	private ProgressDialog m_RingDialog = null;
	/**
	 * Handler message code that hides the spinner and opens the ringtone picker; SHOW_DIALOG,
	 * declared below, starts the load.
	 */
	private final int LOAD_RINGTONE_TIMEOUT = 100;
	/**
	 * Profile row to edit, taken from the "id" extra, or -1 when absent. With -1, the DND,
	 * call-waiting and text fields come from Settings, while forward types and gains are still
	 * read from the cursor fetched for -1.
	 */
	private int id = -1;
	/**
	 * Keeps the no-answer time within 1 to 60 seconds while typing. An out-of-range value shows a
	 * toast and is replaced by the Settings value, or by "15" when that is empty, with the caret
	 * moved to the end. Replacing the text fires onTextChanged again, which does nothing when the
	 * replacement lies in range. For example, typing "75" reverts at the second digit, and typing
	 * a leading "0" reverts at once because 0 is rejected.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i("yy", "onTextChanged : " + s.toString());
			
			// Empty text is skipped, so clearing the field is allowed; parseInt is reached only
			// with at least one character.
			if (s.length() > 0) {
				int tNoAnswerTime = Integer.parseInt(s.toString());
				if (tNoAnswerTime > 60) {
					if (mActivity != null)
						Toast.makeText(mActivity, "Time should less than 60s", Toast.LENGTH_LONG).show();
					
					// Reverts to the global Settings time even when a profile row with an id other
					// than -1 is being edited.
					if (Settings.getInstance().getNoAnserForTime().toString().length() > 0)
						noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
					else
						noAnswerForTime.setText("15");
					
					noAnswerForTime.setSelection(noAnswerForTime.length());
				} else if(tNoAnswerTime == 0) {
					if (mActivity != null)
						Toast.makeText(mActivity, "Time should more than 1s", Toast.LENGTH_LONG).show();
					
					if (Settings.getInstance().getNoAnserForTime().toString().length() > 0)
						noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
					else
						noAnswerForTime.setText("15");
					
					noAnswerForTime.setSelection(noAnswerForTime.length());					
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.i("yy", "afterTextChanged");
		}
	};
	
	private RingtonesManagerDbAdater mRingtonesDB;
	private MyRingtones myRingtones;
	int RingType = -1;//0:trunk ring,1:icm ring

	private final int SHOW_DIALOG = 101;
	private MediaPlayer mp;
	/**
	 * True once a preview has started on mp. The next tap then releases the player and replaces it
	 * instead of reusing it.
	 */
	private boolean isRingtonePlaying = false;

	/**
	 * Path of the last tapped entry in the ringtone list. Empty means nothing was picked, and the
	 * OK button saves only a non-empty value.
	 */
	private String selectedRingtonePath = "";

	/**
	 * Set to this at the end of onCreate; the text watcher uses it as the toast context.
	 */
	private Activity mActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else; onDestroy removes the same listener.
		TcServiceCallback.addCallSateListener(this);
		setContentView(R.layout.act_setting_t_function);
		
		Bundle b = null;
        b = getIntent().getExtras();
        if (b != null) {
            id = b.getInt("id", -1);
        }
        mDbManager = CallLogDataSource.getInstance(this);
        Cursor c = CallLogDataSource.getInstance(this).
        		getFunctionItemCursor(id, CallLogDB.COLUMNS_FUNCTION);
		// Only the first row is used. The DND type is read up front because both DND checkboxes
		// decode it.
		c.moveToFirst();

        System.out.println("SettingFunctionProfile id ="+id);
        int i = c.getColumnIndexOrThrow("dnd_type");
        int dndType = c.getInt(i);
        
        TextView title = (TextView) findViewById(R.id.setting_basic_txt);
        title.setText(R.string.setting_function);

        backButton = (Button) findViewById(R.id.setting_back);
        backButton.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.setting_next);
        nextButton.setText(R.string.setting_done);
        nextButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.setting_cancel);
        cancelButton.setOnClickListener(this);
        
        dndIcm = (CheckBox) findViewById(R.id.setting_dnd_icm);
        if (id!=-1)
        {
        	try{
			// dnd_type packs the two DND boxes as bits: 1 is intercom, 2 is trunk, 3 is both and 0
			// is none. This differs from the forward types, where 0 means both.
			if (dndType == 1 || dndType == 3) {
				dndIcm.setChecked(true);
			} else 
				dndIcm.setChecked(false);
			}catch (Exception e)
			{}
        }
        else {
        	// Without a profile id, the global Settings singleton supplies the value instead of
        	// the cursor.
        	dndIcm.setChecked(Settings.getInstance().isIcmDnd());
        }
        
        dndTrunk = (CheckBox) findViewById(R.id.setting_dnd_trunk);
        if (id!=-1)
        {
        	try{
			if (dndType == 2 || dndType == 3) {
				dndTrunk.setChecked(true);
			} else 
				dndTrunk.setChecked(false);
        	}catch (Exception e)
        	{}
        }
        else {
        	dndTrunk.setChecked(Settings.getInstance().isTrunkDnd());
        }
        
        callWaiting = (CheckBox) findViewById(R.id.setting_call_waiting);
        if (id!=-1)
        {
        	try{
        	i = c.getColumnIndexOrThrow("callwaiting");
        	int callwait = c.getInt(i);
			callWaiting.setChecked(callwait == 1 ? true : false);
        	}catch (Exception e)
        	{}
        }
        else {
        	callWaiting.setChecked(Settings.getInstance().isCallWaiting());
        }
        callWaitingTone = (CheckBox) findViewById(R.id.setting_callwaiting_tone);
        if (id!=-1)
        {
        	try{
			i = c.getColumnIndexOrThrow("callwaitingtone");
			int callwaitingtone = c.getInt(i);
			callWaitingTone.setChecked(callwaitingtone == 1 ? true : false);
        	}catch (Exception e)
        	{}
        }
        else {
        	callWaitingTone.setChecked(Settings.getInstance().isCallWaitingTone());
        }
        
        alwaysForIcm = (CheckBox) findViewById(R.id.alwarys_icm);
        alwaysForTrunk = (CheckBox) findViewById(R.id.always_trunk);
        
        // Forward types are read from the cursor regardless of id. The two checks below decode the
        // value; for example, 1 checks only the intercom box and 3 checks neither.
        i = c.getColumnIndexOrThrow("always_for_type");
        alwaysForType = c.getInt(i);
        
        if ((alwaysForType == 1) || (alwaysForType == 0)) {
			alwaysForIcm.setChecked(true);
		} else 
			alwaysForIcm.setChecked(false);
		
        if ((alwaysForType == 2) || (alwaysForType == 0)) {
			alwaysForTrunk.setChecked(true);
		} else 
			alwaysForTrunk.setChecked(false);
        
        alwaysForDes = (EditText) findViewById(R.id.setting_always_forward_dst);
        if (id!=-1)
        {
        	try{
			alwaysForDes.setText(c.getString(c.getColumnIndexOrThrow("alwaysforwarddst")));
			}catch (Exception e)
			{}
        }
        else {
        	alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());
        }
        
        busyForIcm = (CheckBox) findViewById(R.id.busy_icm);
        busyForTrunk = (CheckBox) findViewById(R.id.busy_trunk);
        
        i = c.getColumnIndexOrThrow("busy_for_type");
        busyForType = c.getInt(i);
        
        if ((busyForType == 1) || (busyForType == 0)) {
        	busyForIcm.setChecked(true);
		} else 
			busyForIcm.setChecked(false);
		
        if ((busyForType == 2) || (busyForType == 0)) {
        	busyForTrunk.setChecked(true);
		} else 
			busyForTrunk.setChecked(false);
        
        busyForDes = (EditText) findViewById(R.id.setting_busy_forward_dst);
        if (id!=-1)
        {
        	try{
        	busyForDes.setText(c.getString(c.getColumnIndexOrThrow("busyforwarddst")));
        	}catch (Exception e)
        	{}
        }
        else {
        	busyForDes.setText(Settings.getInstance().getBusyForwardDst());
        }
        
        noAnswerForIcm = (CheckBox) findViewById(R.id.no_answer_icm);
        noAnserForTrunk = (CheckBox) findViewById(R.id.no_answer_trunk);
        
        i = c.getColumnIndexOrThrow("no_answer_for_type");
        noAnswerForType = c.getInt(i);
        if ((noAnswerForType == 1) || (noAnswerForType == 0)) {
        	noAnswerForIcm.setChecked(true);
		} else 
			noAnswerForIcm.setChecked(false);
		
        if ((noAnswerForType == 2) || (noAnswerForType == 0)) {
        	noAnserForTrunk.setChecked(true);
		} else 
			noAnserForTrunk.setChecked(false);
        
        noAnswerForDes = (EditText) findViewById(R.id.setting_noanver_forward_dst);
        if (id!=-1)
        {
        	try{
        	noAnswerForDes.setText(c.getString(c.getColumnIndexOrThrow("noanswerfordst")));
        	}catch (Exception e)
        	{}
        }
        else {
        	noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());
        }
        
        noAnswerForTime = (EditText) findViewById(R.id.setting_dnd_forward_time);
        if (id!=-1)
        {
        	try{
        	noAnswerForTime.setText(c.getString(c.getColumnIndexOrThrow("noanswertime")));
        	}catch (Exception e)
        	{}
        }
        else {
        	noAnswerForTime.setText(Settings.getInstance().getNoAnserForTime());
        }
        
        dndForIcm = (CheckBox) findViewById(R.id.dnd_for_icm);
        dndForTrunk = (CheckBox) findViewById(R.id.dnd_for_trunk);
        
        i = c.getColumnIndexOrThrow("dnd_for_type");
        dndForType = c.getInt(i);
        if ((dndForType == 1) || (dndForType == 0)) {
        	dndForIcm.setChecked(true);
		} else 
			dndForIcm.setChecked(false);
		
        if ((dndForType == 2) || (dndForType == 0)) {
        	dndForTrunk.setChecked(true);
		} else 
			dndForTrunk.setChecked(false);
        
        dndForDes = (EditText) findViewById(R.id.setting_dnd_forward_dst);
        if (id!=-1)
        {
        	try{
        	dndForDes.setText(c.getString(c.getColumnIndexOrThrow("dndforwarddst")));
        	}catch (Exception e)
        	{}
        }
        else{
        	dndForDes.setText(Settings.getInstance().getDndForwardDst());
        }
        // The cursor is closed here. The gain parts below open their own narrower cursors for the
        // same id.
        c.close();
        
        // Hides the panel for app type 0 or the M51 build. It also hides all DND controls when the
        // system information reports no DND support.
        if (TcServiceCallback.appType == 0
        		|| MainActivity.app_type.equals("M51")) { //ip3054无这些功能(除MIC)
        	setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
            setFor3054.setVisibility(View.GONE);
        	findViewById(R.id.set_for_3054_txt).setVisibility(View.GONE);
        	if(!IGSysInformation.getInstance().checkSupportDND())
        	{
        		findViewById(R.id.setting_dnd).setVisibility(View.GONE);
        		findViewById(R.id.setting_dnd_icm).setVisibility(View.GONE);
        		findViewById(R.id.setting_dnd_trunk).setVisibility(View.GONE);
        		findViewById(R.id.setting_icm_dnd_txt).setVisibility(View.GONE);
        		findViewById(R.id.setting_trunk_dnd_txt).setVisibility(View.GONE);
        	}
        }
        
        trunkRing = (RelativeLayout) findViewById(R.id.trunk_layout);
        icmRing = (RelativeLayout) findViewById(R.id.icm_layout);
        
        trunkRing.setOnClickListener(this);
        icmRing.setOnClickListener(this);
        
        // Built once and reused for each ringtone load. When loading finishes it is hidden rather
        // than dismissed, and it is cancelled in onDestroy.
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
        
        // Attached last, so the values filled in above do not go through the range check.
        noAnswerForTime.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Reads the stored microphone gain level for this profile with its own two-column query and
	 * shows its label. The value also becomes the preselected item of the gain dialog.
	 */
	private void initMicGainPart() {
		Cursor c;
		int i;
		
		micGainShow = (TextView) findViewById(R.id.mic_gain_set);
		String[] str_function_format = new String[] {
                "_id",
                "micgain",
        };
		c = mDbManager.getFunctionItemCursor(id, str_function_format);
		c.moveToFirst();
		
		i = c.getColumnIndexOrThrow("micgain");
		storeMicChooseItem = c.getInt(i);
		c.close();
		System.out.println("initMicGainPart() storeMicChooseItem" + storeMicChooseItem);
		setMicGainShow(storeMicChooseItem);
	}
	
	/**
	 * Same as the microphone part, but for the playback gain column.
	 */
	private void initPlayGainPart() {
		Cursor c;
		int i;
		
		playGainShow = (TextView) findViewById(R.id.paly_gain_set);
		String[] str_function_format = new String[] {
                "_id",
                "playgain",
        };
		c = mDbManager.getFunctionItemCursor(id, str_function_format);
		c.moveToFirst();
		
		i = c.getColumnIndexOrThrow("playgain");
		storePlayChooseItem = c.getInt(i);
		c.close();
		System.out.println("initPlayGainPart() storePlayChooseItem" + storePlayChooseItem);
		setPlayGainShow(storePlayChooseItem);
	}
	
	/**
	 * Maps levels 0 to 4 to their labels. Any other stored value leaves the TextView with whatever
	 * text the layout gave it.
	 */
	private void setMicGainShow(int storeChooseItem) {
		switch (storeChooseItem) {
		case 0: //lowest
			micGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1: //low
			micGainShow.setText(getString(R.string.mic_gain_low));
			break;	
		case 2: //normal
			micGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3: //high
			micGainShow.setText(getString(R.string.mic_gain_high));
			break;				
		case 4: //highest
			micGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the same mic_gain label strings as the microphone display, so both rows read the same
	 * for a given level.
	 */
	private void setPlayGainShow(int storeChooseItem) {
		switch (storeChooseItem) {
		case 0: //lowest
			playGainShow.setText(getString(R.string.mic_gain_lowest));
			break;
		case 1: //low
			playGainShow.setText(getString(R.string.mic_gain_low));
			break;	
		case 2: //normal
			playGainShow.setText(getString(R.string.mic_gain_normal));
			break;
		case 3: //high
			playGainShow.setText(getString(R.string.mic_gain_high));
			break;				
		case 4: //highest
			playGainShow.setText(getString(R.string.mic_gain_highest));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops further call-state callbacks reaching this activity.
		// stopTestRinging then frees any preview player and closes the ringtone dialog.
		TcServiceCallback.delCallStateListener(this);
		stopTestRinging();
		
		if (m_RingDialog != null) {
			try { 
				// Any exception from cancel is printed and ignored, so teardown continues.
				m_RingDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		Log.i("rk", " setting function,"+String.valueOf(TcServiceCallback.appType));
		//ip3054无这些功能(除MIC)
		if (TcServiceCallback.appType == 0
		       || MainActivity.app_type.equals("M51"))  {
        	setFor3054 = (LinearLayout) findViewById(R.id.set_for_3054);
            setFor3054.setVisibility(View.GONE);
            if(!IGSysInformation.getInstance().checkSupportDND())
        	{
            	dndIcm.setVisibility(View.GONE);
        	}
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The ringtone rows do not open a dialog directly. They record which ring is being set in
		// RingType and post SHOW_DIALOG, and the handler starts the load-then-show sequence.
		case R.id.trunk_layout:
			RingType = 0;
			Message msg = new Message();
			msg.what = SHOW_DIALOG;
			handler.sendMessage(msg);
			break;
		case R.id.icm_layout:
			RingType = 1;
			Message msg2 = new Message();
			msg2.what = SHOW_DIALOG;
			handler.sendMessage(msg2);
			break;	
		// Gain changes are stored by their own dialogs at once, independent of Done and Cancel.
		case R.id.setting_mic_gain:
			showMicGainSetDialog();
			break;
		case R.id.setting_play_gain:
			showPlayGainSetDialog();
			break;	
		case R.id.setting_cancel:
			// Cancel discards only the fields that Done would save; gain and ringtone choices
			// already written stay.
			finish();
			break;
		case R.id.setting_next:
			int dndType;
			String alwaysForDesStr;
			String busyForDesStr;
			String noAnswerForDesStr;
			String dndForDesStr;
			boolean isPlan = false;
			
			alwaysForDesStr = alwaysForDes.getText().toString();
			busyForDesStr = busyForDes.getText().toString();
			noAnswerForDesStr = noAnswerForDes.getText().toString();
			dndForDesStr = dndForDes.getText().toString();
			
			// Any destination that Utils.isInNumberPlan accepts is rejected: the field is reset to
			// the global Settings value, an error dialog is shown and nothing is saved, so the
			// user must press Done again. All four fields are checked before deciding, so several
			// can be reset at once.
			if (alwaysForDesStr!=null && Utils.isInNumberPlan(alwaysForDesStr)) {
				Log.i("rk", "always forward dest is in number plan");
				alwaysForDes.setText(Settings.getInstance().getAlwaysForwardDst());
				isPlan = true;
			}
			if (busyForDesStr!=null && Utils.isInNumberPlan(busyForDesStr)) {
				Log.i("rk", "busy forward dest is in number plan");
				busyForDes.setText(Settings.getInstance().getBusyForwardDst());
				isPlan = true;
			}
			if (noAnswerForDesStr!=null && Utils.isInNumberPlan(noAnswerForDesStr)) {
				Log.i("rk", "no answer forward dest is in number plan");
				noAnswerForDes.setText(Settings.getInstance().getNoAnserForDst());
				isPlan = true;
			}
			if (dndForDesStr!=null && Utils.isInNumberPlan(dndForDesStr)) {
				Log.i("rk", "dnd forward dest is in number plan");
				dndForDes.setText(Settings.getInstance().getDndForwardDst());
				isPlan = true;
			}
			
			if (isPlan) {
				Log.i("rk", "some cfw is in number plan, so return");
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.setting_cfw_error)
		        .setMessage(R.string.setting_cfw_info)
		        .setCancelable(true)
		        .setPositiveButton(R.string.setting_confirm, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        	}
		        });
		        AlertDialog mDialog = builder.create();
		        mDialog.show();
			} else {
				// FunctionInfo takes the intercom DND flag as 1 or 0. The combined DND type is set
				// separately below.
				FunctionInfo func = new FunctionInfo(
						dndIcm.isChecked() ? 1 : 0, 
						callWaiting.isChecked() ? 1 : 0, 
						callWaitingTone.isChecked() ? 1 : 0, 
						alwaysForDes.getText().toString(), 
						busyForDes.getText().toString(), 
						noAnswerForDes.getText().toString(), 
						noAnswerForTime.getText().toString(), 
						dndForDes.getText().toString()
						);
				
				// Encodes the two DND boxes as bits: intercom adds 1 and trunk adds 2, so both
				// checked gives 3.
				if (dndIcm.isChecked()) {
					if (dndTrunk.isChecked()) {
						dndType = 3;
					} else
						dndType = 1;
				} else {
					if (dndTrunk.isChecked()) {
						dndType = 2;
					} else
						dndType = 0;
				}
				
				func.setDndType(dndType);
				// Forward types use a different scheme: 0 is both, 1 intercom only, 2 trunk only
				// and 3 none. onCreate decodes the same values when the screen opens.
				int alwaysType;
		        if (alwaysForIcm.isChecked()) {
					if (alwaysForTrunk.isChecked()) {
						alwaysType = 0;
					} else
						alwaysType = 1;
				} else {
					if (alwaysForTrunk.isChecked()) {
						alwaysType = 2;
					} else
						alwaysType = 3;
				}
				func.setAlwaysForwardType(alwaysType);
				
				int busyType;
		        if (busyForIcm.isChecked()) {
					if (busyForTrunk.isChecked()) {
						busyType = 0;
					} else
						busyType = 1;
				} else {
					if (busyForTrunk.isChecked()) {
						busyType = 2;
					} else
						busyType = 3;
				}
				func.setBusyForwardDstType(busyType);

		        int noAswerType;
				if (noAnswerForIcm.isChecked()) {
					if (noAnserForTrunk.isChecked()) {
						noAswerType = 0;
					} else
						noAswerType = 1;
				} else {
					if (noAnserForTrunk.isChecked()) {
						noAswerType = 2;
					} else
						noAswerType = 3;
				}
				func.setNoAnswerForwardType(noAswerType);
				
				// This local hides the field of the same name, so the field keeps the value loaded
				// in onCreate.
				int dndForType;
				if (dndForIcm.isChecked()) {
					if (dndForTrunk.isChecked()) {
						dndForType = 0;
					} else
						dndForType = 1;
				} else {
					if (dndForTrunk.isChecked()) {
						dndForType = 2;
					} else
						dndForType = 3;
				}
				func.setDndForwardType(dndForType);
				
				func.setId(id);
		        // Writes the whole row for id in one call and closes the screen. With id -1, the
		        // row written is the one for -1.
		        CallLogDataSource.getInstance(this).updataFunction(func,id);
		        finish();
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 调Mic灵敏度
	 */
	private void showMicGainSetDialog() {
		storeMicChooseItemTem = storeMicChooseItem;
		// The item order must match levels 0 to 4 in setMicGainShow, because the list index is
		// stored directly as the level.
		final String[] mItems = new String[] {
				getString(R.string.mic_gain_lowest),
				getString(R.string.mic_gain_low),
				getString(R.string.mic_gain_normal),
				getString(R.string.mic_gain_high),
				getString(R.string.mic_gain_highest)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_mic_gain)); 
		
		builder.setSingleChoiceItems(mItems, storeMicChooseItem, 
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeMicChooseItemTem = which;
						// Levels 3 and 4 (high and highest) show a warning toast but are still
						// accepted.
						if (which == 3 || which == 4)
							Toast.makeText(SettingFunctionProfile.this, getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
					}
				});
		
		// The positive button carries the cancel label and does nothing. The negative button below
		// carries the confirm label and applies the choice.
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		
																	}
		});
		
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		// Applies the last item tapped.
																		// storeMicChooseItemTem is reset to the stored level
																		// when the dialog opens, so confirming without a tap
																		// keeps the current level. The value is
																		// written at once, with selector 0 for the mic gain.
																		storeMicChooseItem = 
																		storeMicChooseItemTem;
																		setMicGainShow(storeMicChooseItem);
																		mDbManager.UpdateFunction_ringVolume(storeMicChooseItem, id, 0);
																	}
		});
		builder.create().show();
	}

	/*
	 * 调通话时扬声器输出声音的大小
	 */
	private void showPlayGainSetDialog() {
		// Same flow as the mic dialog, with its own pending copy so the two dialogs never share a
		// choice.
		storePlayChooseItemTem = storePlayChooseItem;
		final String[] mItems = new String[] {
				getString(R.string.mic_gain_lowest),
				getString(R.string.mic_gain_low),
				getString(R.string.mic_gain_normal),
				getString(R.string.mic_gain_high),
				getString(R.string.mic_gain_highest)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_play_gain)); 
		
		builder.setSingleChoiceItems(mItems, storePlayChooseItem, 
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storePlayChooseItemTem = which;
						if (which == 3 || which == 4)
							Toast.makeText(SettingFunctionProfile.this, getString(R.string.mic_gain_toast), Toast.LENGTH_SHORT).show();
					}
				});
		
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		
																	}
		});
		
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		storePlayChooseItem = 
																				storePlayChooseItemTem;
																		setPlayGainShow(storePlayChooseItem);
																		// Selector 1 marks the playback gain, as 0 marks the
																		// microphone gain in the mic dialog.
																		mDbManager.UpdateFunction_ringVolume(storePlayChooseItem, id, 1);
																	}
		});
		builder.create().show();
	}
	
    /**
     * Shows the spinner and builds the adapter off the main thread. The adapter's constructor
     * loads all ringtone lists and itself posts the delayed message that opens the picker.
     * ringAdapter receives the instance once the constructor returns.
     */
    public void showWaitingRingtoneLoadedProgressDialog() {
    	Log.i("tst", "showWaitingRingtoneLoadedProgressDialog");
		m_RingDialog.show();
		new Thread() { 
			@Override 
			public void run() { 
				ringAdapter = new RingSettingAdapter(SettingFunctionProfile.this);
			}
		}.start();
    }

	/**
	 * Runs on the main thread. SHOW_DIALOG starts loading, and LOAD_RINGTONE_TIMEOUT, posted one
	 * second after loading, hides the spinner and opens the picker for the current RingType. If
	 * opening fails, the error is printed, the spinner stays hidden and no picker appears.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_RINGTONE_TIMEOUT: {
					m_RingDialog.hide();
					try {
						ShowRingSelectDialog(RingType);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} 
				case SHOW_DIALOG: {
					showWaitingRingtoneLoadedProgressDialog();
					break;
				}
			}
		}
	};
	
	/**
	 * 显示铃声选择对话框
	 * @param type 0:trunk ring,1:icm ring
	 */
	private void ShowRingSelectDialog(final int type) {
		// A fresh player is created for each picker, and the list taps use it for previews. Both
		// buttons, the dismiss listener and stopTestRinging release it and set mp to null.
		mp = new MediaPlayer();
		
		View DialogView = LayoutInflater.from(this).inflate(R.layout.ring_setting_dialog, null);
		ListView lv = (ListView) DialogView.findViewById(R.id.ring_settings_lv);
		lv.setAdapter(ringAdapter);
		lv.setCacheColorHint(0);

		// getRingName adds the currently stored ring to the title, for example "(bell.mp3)".
		AlertDialog.Builder build = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.ring_settings)+getRingName(type)).setView(DialogView)
				
				.setNegativeButton(getString(R.string.editcontact_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Saving happens only while mp is non-null and a path was tapped. Type 0
						// writes the trunk ring and type 1 the intercom ring for this profile. The
						// path is stored as it is, including the "default" and "sdk" entries.
						if(mp!=null){
							try{	
								if(!(selectedRingtonePath.equalsIgnoreCase("")))
								{
									if(type==0)
									{
										 System.out.println("save trunk path:"+selectedRingtonePath);
										 mDbManager.UpdateFunction_ring(selectedRingtonePath,id,0);
									}
									if(type==1)
									{
										System.out.println(Log.i("rk", "save icm path:"+selectedRingtonePath));
										mDbManager.UpdateFunction_ring(selectedRingtonePath,id,1);
									}
										selectedRingtonePath="";
								}
								mp.release();
								mp=null;
								isRingtonePlaying=false;
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						// cancel also fires the dismiss listener, whose release is skipped because
						// mp is already null.
						dlg.cancel();
					}
				})
				
				.setPositiveButton(getString(R.string.editcontact_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if(mp!=null){
							try{
								selectedRingtonePath="";
								mp.release();
								mp=null;
								isRingtonePlaying=false;
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
						dlg.cancel();
					}
				});
		dlg = build.create();
		// Covers closing the picker with the back key or an outside touch, where neither button
		// runs. The preview is released, but no ring is saved.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mp != null) {
					mp.release();
					mp = null;
					isRingtonePlaying = false;
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * Called on destroy and on call state 3. It frees the preview, forgets the tapped path and
	 * cancels the picker if one was ever created.
	 */
	private void stopTestRinging() {
		if(mp!=null){
			try{
				selectedRingtonePath = "";
				mp.release();
				mp=null;
				isRingtonePlaying=false;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dlg != null)
			dlg.cancel(); //方便DND等有来话时，可自动退出铃声选择界面
	}
	
	/**
	 * Builds the bracketed label for the stored ring of the given type. "default" and "sdk" map to
	 * their string resources, and any other path shows the part after its last "ringtones"
	 * segment. The offset 10 skips the nine letters of "ringtones" plus the following separator.
	 * For "/sdcard/media/ringtones/bell.mp3" the match is at 14, so the name starts at 24 and
	 * reads "(bell.mp3)". An empty path, a path without that segment, or a type other than 0 or 1
	 * gives an empty label.
	 */
	private String getRingName(int type) {
		String name = "";
		String path = "";
		
		if(type==0)
		{
			path = mDbManager.getCurrentRingPath(type,id);
		}
		if(type==1)
		{
			path = mDbManager.getCurrentRingPath(type,id);
		}
		if (path.equals("default")) {
			name = "("+getString(R.string.setting_default_ring)+")";
		} else if (path.equals("sdk")) {
			name = "("+getString(R.string.setting_no_ring)+")";
		} else if (!path.equals("")){
			int n = path.lastIndexOf("ringtones");
			if (n == -1)
				return name;
			n += 10;
			// A path ending right at "ringtones" puts n one past the end and gives an empty label.
			// A path ending in "ringtones/" gives "()".
			if (n < 0 || n > path.length())
				return name;
			
			name = path.substring(n);
			name = "("+name+")";
		}
		return name;
	}
	
	/**
	 * 加载系统铃声
	 */
	private ArrayList<String>[] loadSystemRing() {
		// Starts a fresh list on each load, so earlier scans are dropped. The two leading sentinel
		// paths are matched by string in getRingName and in the preview code, and are saved as
		// they are.
		ringToneList = new ArrayList[2];
		ringToneList[0] = new ArrayList<String>();//path
		ringToneList[1] = new ArrayList<String>();//name
		
		//ring path:default(主机铃声)
		ringToneList[0].add("default");
		ringToneList[1].add(getString(R.string.setting_default_ring));
		
		//ring path:sdk(无铃声)
		ringToneList[0].add("sdk");
		ringToneList[1].add(getString(R.string.setting_no_ring));
		
		//read from system
		ContentResolver cr = getContentResolver();

        String []cols = new String[] { 
        	MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
        	MediaStore.Audio.Media.IS_RINGTONE
        };

	    // Reads internal-storage audio sorted by display name. Rows flagged "1" as ringtones are
	    // kept, rows with any other flag are dropped, and rows whose flag is null are kept too.
	    Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cols, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
	    
	    if (cursor.moveToFirst()) {
	        do {
	        	String path = cursor.getString(0);
	            String name = cursor.getString(1);
	            String isRingTone = cursor.getString(2);
	            if (isRingTone != null) {
	            	if (isRingTone.equalsIgnoreCase("1")) {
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
     * read customized ringtones in directory:ringtones
     */
	private void loadCustomizedRing() {
		// Order matters here. The table is cleared, external ringtone folders are appended to
		// ringToneList, and every entry, sentinels and system tones included, is inserted into the
		// ringtone table. The list is then replaced by what the table returns, so the final order
		// is whatever queryRingtones yields.
		tempRingtoneList = new ArrayList[2];
		tempRingtoneList[0] = new ArrayList<String>();//path
		tempRingtoneList[1] = new ArrayList<String>();//name
		
		initRingToneDB();
		
    	//ringdirectory is used to deal with different path in different situations
		final String[] ringDirectory = new String[]{
				"/audio/ringtones",
				"/ringtones",
				"/media/ringtones",
				"/media/audio/ringtones"
		};
		
    	// Each of the four folders under external storage that exists is scanned, and every file
    	// in it is appended. A null listFiles result is treated as an empty folder.
    	for (int dirIndex = 0; dirIndex < ringDirectory.length; dirIndex++) {
    		String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    		Log.i("km", "SDCardRoot="+SDCardRoot);
    		String dir = SDCardRoot + ringDirectory[dirIndex];
	        File directory = new File(dir);
	        if (directory.exists()) {
		        Log.i("km", "===> dir :"+dir);
		        
		    	File[] files = directory.listFiles();
		    	if (files == null)
		    		files = new File[0];
		        Log.i("km", "===> Sum of songs:"+files.length);
		    	for(int fileIndex = 0; fileIndex < files.length; fileIndex++){
		    		Log.i("km", "name="+files[fileIndex].getName());
		    		Log.i("km", "path="+files[fileIndex].getAbsolutePath());
		    		
		    		ringToneList[0].add(files[fileIndex].getAbsolutePath());
		            ringToneList[1].add(files[fileIndex].getName());
		    	}
		    }
	        Log.i("km", "ringDirectory size="+ringToneList[0].size());
    	}
    	
    	sortCustomerRingAndInsert();
    	
    	SelectRingtoneFromDb();//displyed by sorted ringtones after scanning
	}
	
	/**
	 * The one-second delay runs from the end of loading, while the spinner is still showing.
	 */
	private void delaytoDisplay() {
		Message msg = new Message();
		msg.what = LOAD_RINGTONE_TIMEOUT;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Column 0 is read as the name and column 1 as the path. Both are staged in tempRingtoneList
	 * and then copied over ringToneList, so the adapter sees only what the table returned. The
	 * database is closed here, so initRingToneDB must run again before the next load.
	 */
	private void SelectRingtoneFromDb() {
    	Cursor c;
		c = mRingtonesDB.queryRingtones();
		if (c.moveToFirst()) {
    		do {
    			String name = c.getString(0);
	            String path = c.getString(1);
	            tempRingtoneList[0].add(path);
	            tempRingtoneList[1].add(name);
    		} while (c.moveToNext());
    	}
		Log.i("km", "SelectRingtoneFromDb() ringToneList size="+ ringToneList[0].size());
		
		ringToneList[0].clear();
		ringToneList[1].clear();
		ringToneList[0].addAll(tempRingtoneList[0]);
		ringToneList[1].addAll(tempRingtoneList[1]);
		
		mRingtonesDB.close();
		c.close();
	}
	
	/**
	 * Opens the ringtone table and deletes all rows, so each load starts from an empty table. The
	 * single MyRingtones object created here is reused for every insert.
	 */
	private void initRingToneDB() {
		myRingtones = new MyRingtones();
		mRingtonesDB = new RingtonesManagerDbAdater(this);
		mRingtonesDB.open();
		mRingtonesDB.deleteAllRingtones();	
	}
	
	/**
	 * For each list position, takes the first letter of the name through Utils.getTextsFirstLetter
	 * and inserts the name, path and letter as one row. Names and paths are read at the same
	 * index, which relies on the two lists having equal length.
	 */
	private void sortCustomerRingAndInsert() {
		Log.i("km", "sortCustomerRingAndInsert size="+ ringToneList[0].size());
		String[] firstLetters = new String[ringToneList[0].size()];
		for(int i = 0; i < firstLetters.length; i++) {
			String firstLetter = Utils.getTextsFirstLetter(ringToneList[1].get(i));
			firstLetters[i] = firstLetter;
			
			myRingtones.setName(ringToneList[1].get(i));
			myRingtones.setPath(ringToneList[0].get(i));
			myRingtones.setFirstLetter(firstLetter);
			//insert ringtones and first letter into database ringtones
			mRingtonesDB.inserDataToRingtones(myRingtones);
		}
	}
	
	/**
	 * Built on the worker thread: its constructor does the whole load and posts the delayed
	 * display message. After that it only reads ringToneList.
	 */
	private class RingSettingAdapter extends BaseAdapter {

		public RingSettingAdapter(Context context) {
			loadSystemRing();
			Log.i("km", "loadSystemRing() ringToneList size ="+ ringToneList[0].size());
			loadCustomizedRing();
			Log.i("km", "loadCustomizedRing() ringToneList size ="+ ringToneList[0].size());
			delaytoDisplay();
		}

		@Override
		public int getCount() {
			// Counts the paths; every load step keeps the name list at the same length.
			return ringToneList[0].size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows are built from the position and ringToneList instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each bind replaces the click listener to capture this row's
			// path.
			if (convertView == null) {
				convertView = View.inflate(SettingFunctionProfile.this, R.layout.child_ring_setting_layout, null);
			}
			
			TextView path = (TextView) convertView.findViewById(R.id.ring_setting_path);
			TextView name = (TextView) convertView.findViewById(R.id.ring_setting_name);
			
			try{
				path.setText(ringToneList[0].get(position));
				name.setText(ringToneList[1].get(position));
			}catch (IndexOutOfBoundsException e) {
			}
				
			final String pathRoot = ringToneList[0].get(position);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a name both previews it and marks it as the choice that OK will
					// save.
					selectedRingtonePath = pathRoot;
	                try {
	                	// The first tap uses the player made by ShowRingSelectDialog. Later taps
	                	// release it and make a new one, because a MediaPlayer cannot take a
	                	// second data source without a reset.
	                	if (isRingtonePlaying)
	                	{
		                	mp.release();
			            	mp = new MediaPlayer();
	                	}
	                	else
	                		isRingtonePlaying=true;
	                	if (pathRoot.equals("default")) {//主机自带
	                    	Uri ringtoneUri = PhoneUtils.getResourceUri(SettingFunctionProfile.this, R.raw.ringing);
	                    	mp.setDataSource(SettingFunctionProfile.this , ringtoneUri);
	                	} else {
	                		mp.setDataSource(pathRoot);//自定义铃声和系统铃声
	                	}
						// The stream type is set before prepare, which the platform requires for
						// it to take effect.
						mp.setAudioStreamType(AudioManager.STREAM_RING);
						Log.i("tst", "pathRoot="+pathRoot);
						// prepare runs synchronously on the main thread. Errors from any step are
						// printed, and the path stays recorded as the selection.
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

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Only state 3 is acted on; other states leave the picker and the preview as they are.
		if (cs.state == 3) {
			stopTestRinging();
		}
	}
}
