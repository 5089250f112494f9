/*
 * Shows the gateway's current firmware version, asks the service whether a newer one exists and
 * lets the user start the upgrade. One Handler carries four timed events: a 15-second wait for the
 * check reply, the reply itself, a 10-minute idle timeout that every click restarts, and a
 * 30-second window after an available update is shown. The new-version callback only stores its
 * values in fields and posts a message, so all view changes are made by the Handler. Confirming
 * the upgrade, the idle timeout and losing the line all leave through finishAndQuitMaintain.
 */
package com.obbefen.m51.setting.ig7200;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ActivityAction;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;

import java.util.Locale;

/**
 * 
 * IG7200 维护功能
 *
 */
public class IGMaintainFirmware extends Activity implements View.OnClickListener,
		TcServiceCallback.IIGNewVersionInfoListener, TcServiceCallback.ILineStatus {

	/**
	 * Compared with IGSysInformation.getType(); the model constant below is compared with
	 * getModel() only when the type is TYPE_IG7200.
	 */
	private static final int TYPE_IG7200 = 0x00;
	private static final int TYPE_IG7600 = 0x01;
	private static final String TYPE_IG7200_TEXT = " IG7200_";
	private static final String TYPE_IG7600_TEXT = " IG7600_";
	private static final int MODEL_IG7201 = 7201;
	private static final String MODEL_IG7201_TEXT = " IG7201_";

	/**
	 * Wait times are in seconds and are multiplied by 1000 when posted; 10*60 gives a 600-second
	 * (10-minute) idle limit.
	 */
	private static final int CHECK_UPGRADE_WAIT_TIME = 15;
	private static final int OPERATE_UPGRADE_WAIT_TIME = 10*60;
	private static final int CONFIRM_UPGRADE_WAIT_TIME = 30;
	/**
	 * Message codes handled by mHandler; the three timeout codes are also removed in onDestroy.
	 */
	private static final int CHECK_UPGRADE_TIME_OUT = 101;
	private static final int CHECK_UPGRADE_RESPONSE = 102;
	private static final int OPERATE_UPGRADE_TIMEOUT = 103;
	private static final int CONFIRM_UPGRADE_TIME_OUT = 104;
	
	private Button mButtonCheckUpgrade;
	private Button mButtonStartUpgrade;
	private Button mButtonCancelUpgrade;
	
	private TextView vIgVersionInfo;
	private TextView vIgReleaseNote;
	
	private ProgressDialog mProgressDialog;
	/**
	 * Static and reassigned by each onCreate, which must happen before InitWaitOperateTimeout(0)
	 * posts to it.
	 */
	private static Handler mHandler;
	
	// 最新版本信息参数
	private int mHaveNewVersion;
	/**
	 * Written together by onIGNewVersionDetailInfo and read by the CHECK_UPGRADE_RESPONSE case;
	 * mHaveNewVersion 0 means no update and 1 means one is available.
	 */
	private String mNewVersionInfo;
	private String mNewVersionReleaseNote;
	
	// 本地语言参数
	private String LOCAL_LANGUAGE_EN = "Lang=EN";
	/**
	 * Passed to CheckIGUpgrade; getLocalLanuage picks one of these three.
	 */
	private String LOCAL_LANGUAGE_CN = "Lang=CN";
	private String LOCAL_LANGUAGE_TW = "Lang=TW";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ig_maintain_firmware);
		
		mButtonCheckUpgrade = (Button) findViewById(R.id.check_upgrade_software);
		mButtonCheckUpgrade.setOnClickListener(this);
		mButtonStartUpgrade = (Button) findViewById(R.id.start_upgrade_software);
		mButtonStartUpgrade.setOnClickListener(this);
		mButtonCancelUpgrade = (Button) findViewById(R.id.cancel_upgrade_software);
		mButtonCancelUpgrade.setOnClickListener(this);

		vIgVersionInfo = (TextView) findViewById(R.id.ig_version_info);
		vIgReleaseNote = (TextView) findViewById(R.id.ig_release_note_text);
		
		vIgVersionInfo.setText(getCurrentVersionInfo());
		
		mProgressDialog = new ProgressDialog(this);
		// Cancelable, so the user can close the spinner, but the pending check timeout still fires
		// afterwards.
		mProgressDialog.setCancelable(true);

		// Paired with the two del calls in onDestroy.
		TcServiceCallback.addIGNewVersionInfoListener(this);
		TcServiceCallback.addLineStatus(this);
		
	    mHandler = new Handler() {
	    	
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what) {
	            // No reply within 15 seconds is shown the same as "no update": ret 0 also restores
	            // the Check button and hides Start and Cancel.
	            case CHECK_UPGRADE_TIME_OUT:
	            	if((null != mProgressDialog) && mProgressDialog.isShowing()) {
	            		mProgressDialog.dismiss();
	            	}
	            	vIgVersionInfo.setText(getUpgradeVersionInfo(0, null));
	            	break;
	            case CHECK_UPGRADE_RESPONSE:
	            	if((null != mProgressDialog) && mProgressDialog.isShowing()) {
	            		mProgressDialog.dismiss();
	            	}
	            	// The release note is shown only when an update exists; otherwise it is
	            	// cleared.
	            	vIgVersionInfo.setText(getUpgradeVersionInfo(mHaveNewVersion, mNewVersionInfo));
	        		if(mHaveNewVersion == 0) {
	        			vIgReleaseNote.setText(null);
	        		} else {
	        			vIgReleaseNote.setText(mNewVersionReleaseNote);
	        		}
	            	break;
	            // Ten minutes without a click: logs out of the gateway setup with argument 1,
	            // shows a toast and leaves.
	            case OPERATE_UPGRADE_TIMEOUT:
	            	TcCallManager.GetInstance().LogoutIgSetup(1);
	        		Toast.makeText(IGMaintainFirmware.this, getString(R.string.ig_login_timeout), Toast.LENGTH_LONG).show();
	        		finishAndQuitMaintain();
	            	break;
	            // Thirty seconds after an available update was shown, the screen returns to the
	            // current version with only the Check button.
	            case CONFIRM_UPGRADE_TIME_OUT:
	            	vIgVersionInfo.setText(getCurrentVersionInfo());
	            	vIgReleaseNote.setText(null);
	            	mButtonCheckUpgrade.setVisibility(View.VISIBLE);
	            	mButtonStartUpgrade.setVisibility(View.GONE);
	            	mButtonCancelUpgrade.setVisibility(View.GONE);
	            	break;
	            default:
	            	break;
	            }
	        }
	    };
	    
	    // Starts the idle timer; each click restarts it with Index 1.
	    InitWaitOperateTimeout(0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the delayed messages so none of them runs against this finished screen.
		mHandler.removeMessages(CHECK_UPGRADE_TIME_OUT);
		mHandler.removeMessages(OPERATE_UPGRADE_TIMEOUT);
		mHandler.removeMessages(CONFIRM_UPGRADE_TIME_OUT);
		TcServiceCallback.delIGNewVersionInfoListener(this);
		TcServiceCallback.delLineStatus(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// 重置操作超时计时器
		InitWaitOperateTimeout(1);
		
		switch (v.getId()) {
		case R.id.check_upgrade_software:
			// The timeout is posted before the request so that a reply which arrives at once still
			// finds it and cancels it in onIGNewVersionDetailInfo.
			waitCheckUpgradeResponse();
			TcCallManager.GetInstance().CheckIGUpgrade(getLocalLanuage());
			break;
		case R.id.start_upgrade_software:
			showConfirmUpgradeDialog();
			break;
		case R.id.cancel_upgrade_software:
			ActivityAction.setInstance(null);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Shows the spinner if it is not already up and posts the check timeout (15 * 1000 = 15000
	 * ms); a second click before the reply posts a second timeout, and the reply's removeMessages
	 * clears both.
	 */
	private void waitCheckUpgradeResponse() {
		if((null != mProgressDialog) && (!mProgressDialog.isShowing())) {
			mProgressDialog.show();
		}
    	Message msg = mHandler.obtainMessage();
    	msg.what = CHECK_UPGRADE_TIME_OUT;
    	mHandler.sendMessageDelayed(msg, CHECK_UPGRADE_WAIT_TIME * 1000);
	}
	
	// 0: 启动计时器, 1: 重新启动计时器
	private void InitWaitOperateTimeout(final int Index) {
		// Index 0 only posts; Index 1 first removes the pending timeout so just one remains; any
		// other value does nothing.
		if(0 == Index) {
			Message msg = mHandler.obtainMessage();
			msg.what = OPERATE_UPGRADE_TIMEOUT;
			mHandler.sendMessageDelayed(msg, OPERATE_UPGRADE_WAIT_TIME * 1000);
		} else if(1 == Index) {
			mHandler.removeMessages(OPERATE_UPGRADE_TIMEOUT);
			Message msg = mHandler.obtainMessage();
			msg.what = OPERATE_UPGRADE_TIMEOUT;
			mHandler.sendMessageDelayed(msg, OPERATE_UPGRADE_WAIT_TIME * 1000);
		}
	}

	private String getLocalLanuage() {
		// Default-locale string such as "en_US" contains "en" and gives Lang=EN; "zh_CN" and
		// "zh_TW" must match exactly, so "zh_HK" or any other locale also falls back to Lang=EN.
		String language = Locale.getDefault().toString();
		if(language.contains(Locale.ENGLISH.toString())) {
			return LOCAL_LANGUAGE_EN;
		} else if(language.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
			return LOCAL_LANGUAGE_CN;
		} else if(language.equals(Locale.TRADITIONAL_CHINESE.toString())) {
			return LOCAL_LANGUAGE_TW;
		} else {
			return LOCAL_LANGUAGE_EN;
		}
	}

	/**
	 * Builds the label text, then a model or type tag such as " IG7201_", then the version; a type
	 * that is neither 0 nor 1 adds no tag.
	 */
	private String getCurrentVersionInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.ig_current_version));
		// 查询类型
		if(IGSysInformation.getInstance().getType() == TYPE_IG7200) {
			// 查询型号
			if(IGSysInformation.getInstance().getModel() == MODEL_IG7201) {
				sb.append(MODEL_IG7201_TEXT);
			} else {
				sb.append(TYPE_IG7200_TEXT);
			}
		} else if(IGSysInformation.getInstance().getType() == TYPE_IG7600) {
			sb.append(TYPE_IG7600_TEXT);
		}
		sb.append(IGSysInformation.getInstance().getVersion());
		return sb.toString();
	}
	
	/**
	 * Switches the buttons as well as building text: ret 1 shows Start and Cancel and schedules
	 * the 30-second confirm timeout, while any ret other than 0 or 1 returns an empty string and
	 * leaves the buttons as they are.
	 */
	private String getUpgradeVersionInfo(int ret, String info) {
		StringBuffer sb = new StringBuffer();
		
		if(ret == 0) {
			mButtonCheckUpgrade.setVisibility(View.VISIBLE);
        	mButtonStartUpgrade.setVisibility(View.GONE);
        	mButtonCancelUpgrade.setVisibility(View.GONE);
			
			sb.append(getString(R.string.ig_update_not_available));
		} else if(ret == 1) {
			mButtonCheckUpgrade.setVisibility(View.GONE);
        	mButtonStartUpgrade.setVisibility(View.VISIBLE);
        	mButtonCancelUpgrade.setVisibility(View.VISIBLE);
			
			sb.append(getString(R.string.ig_update_available));
			sb.append(info);
        	Message msg = mHandler.obtainMessage();
        	msg.what = CONFIRM_UPGRADE_TIME_OUT;
        	mHandler.sendMessageDelayed(msg, CONFIRM_UPGRADE_WAIT_TIME * 1000);
		}
		
		return sb.toString();
	}
	
	@Override
	public void onIGNewVersionDetailInfo(int ret, String info,
			String ReleaseNote) {
		// Stores the result first, because the posted message reads these fields when it runs.
		mHaveNewVersion = ret;
		mNewVersionInfo = info;
		mNewVersionReleaseNote = ReleaseNote;
		// Cancels the 15-second timeout so it cannot overwrite the reply with "not available".
		mHandler.removeMessages(CHECK_UPGRADE_TIME_OUT);
		Message msg = mHandler.obtainMessage();
		msg.what = CHECK_UPGRADE_RESPONSE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The confirm label is set on the negative button and cancel on the positive; confirm starts
	 * the upgrade, logs out with argument 0 and leaves, while cancel only closes the dialog and
	 * the confirm timeout keeps running.
	 */
	protected void showConfirmUpgradeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(IGMaintainFirmware.this);
		builder.setTitle(getString(R.string.ig_start_upgrade_software));
		builder.setMessage(getString(R.string.ig_upgrade_warning_IP3051));
		
		builder.setNegativeButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				TcCallManager.GetInstance().StartIGUpgrade();
				TcCallManager.GetInstance().LogoutIgSetup(0);
				finishAndQuitMaintain();
			}
		});
		
		builder.setPositiveButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	
	}
	
	/**
	 * Returns to SettingRegisterAndFunction with the edit action, finishes this screen and then
	 * calls ActivityAction.destroyActivity.
	 */
	private void finishAndQuitMaintain() {
		Intent it = new Intent(IGMaintainFirmware.this,
				SettingRegisterAndFunction.class);
		it.setAction("com.obbefen.m51.setting.profiles.edit");
		// back to the hub below, not a new one without its profile's id
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
		finish();
		ActivityAction.destroyActivity();
	}

	@Override
	public void onLineStatus(int status) {
		// Any status other than 1 is treated as offline: logs out with argument 0, shows a toast
		// and leaves.
		if (status != 1) {
			TcCallManager.GetInstance().LogoutIgSetup(0);
			Toast.makeText(IGMaintainFirmware.this, R.string.ig_settings_offline, Toast.LENGTH_SHORT).show();
			finishAndQuitMaintain();
		}
	}
}
