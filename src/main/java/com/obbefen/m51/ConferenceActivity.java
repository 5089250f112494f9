/*
 * Shows a conference-call screen that follows call-state callbacks, reveals up to two other
 * participants, runs a timer once per second and offers mute, speaker, keypad and end controls.
 * State 7 from the call service marks an established conference. onCallState and onResume react to
 * it by enabling the controls once through mConfStatusHandle. They also parse participants in
 * refreshEnterConf, which posts messages that fill the two hold-call slots. A 30-second check ends
 * the call if state 7 never arrives, and state 0, or state 5 right after 7, closes the screen
 * unless the end button already did.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * for conference activity
 * 
 */
public class ConferenceActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener,
		Interface.IProxSensorListener {

	/** whether ConferenceActivity is running */
	public static boolean isRunning = false;
	/** the button of mute */
	private Button muteBtn;
	/** the button of speaker */
	private Button speakerBtn;
	/** the button of keyboard */
	private Button keyboardBtn;
	/** the button of hold*/
	private Button holdBtn;
	/** the button of transfer */
	private Button transferBtn;
	/** the button of end conference */
	private Button endBtn;
	/** the button of new call */
	private Button newCallBtn;
	/** the textView of conference timer */
	private TextView conferenceTimerTv;
	/** the AudioManager instance */
	private AudioManager am;
	/** whether mic is silence */
	private boolean muted = false;
	/** whether end button is clicked */
	private boolean endClicked = false;
	/** caller of current call */
	private String caller = "";
	/** number of current call */
	private String number = "";
	/** contact id of current call */
	private long id = -1;
	/** caller of current conference */
	private String secondCaller = "";
	/** number of current conference */
	private String secondNumber = "";
	/** contact id of current conference */
	private long secondId = -1;
	/** current call state */
	private int state;
	/** previous call state */
	private int preState = -1;
	/** conference mark */
	private RelativeLayout mHoldCall1;
	/** conference mark */
	private RelativeLayout mHoldCall2;
	/** title text*/
	private TextView mConfrenceTitle;
	/** screen keeper */
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	/**
	 * Avatar for the first other participant, set by setAvatar when its flag is false.
	 */
	private ImageView holdAvatar1;

	/**
	 * Avatar for the second other participant, set by setAvatar when its flag is true.
	 */
	private ImageView holdAvatar2;

	private TextView holdName1;

	private TextView holdName2;

	/**
	 * Last decoded avatar; each setAvatar call replaces it, so it only ever holds the most recent
	 * participant's picture.
	 */
	private Bitmap bitmap;

	private LineStateHandler lineHandler;

	/**
	 * The four line buttons are looked up and bound in getLineStateHandler, not in initComponents,
	 * so they stay null until that method runs.
	 */
	public Button ledOne;
	public Button ledTwo;
	public Button ledThree;
	public Button ledFour;
	
	/** handler for refresh time */
	private Handler handlerCallTimer;
	/** conference time out handler */
	private Handler mHandler;
	/** elapsed conference seconds */
	private int timerCount = 0;
	/** msg code to refresh the established conference UI */
	protected final int MSG_FRESH_CONF_UI_FIRST = 1;
	/** msg code for the first other participant */
	protected final int MSG_FRESH_CONF_UI_ONE = 2;
	
	/** msg code for the second other participant */
	protected final int MSG_FRESH_CONF_UI_TWO = 3;

	/**
	 * Listener registration happens before the layout exists, so a state callback during setup
	 * reaches handlers whose views are not yet looked up.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Log.i("incall", String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis()) +
				"ConferenceActivity onCreate");
		TcServiceCallback.addCallSateListener(this);
		isRunning = true;
		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Show-when-locked and dismiss-keyguard let the screen appear over the lock screen;
        // turn-on and keep-on keep the display lit during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		
		setContentView(R.layout.act_conference);
		initComponents();
		// Each conference starts with the earpiece; the speaker button and onDestroy are the other
		// places that change it.
		am.setSpeakerphoneOn(false);
	}

	/**
	 * init components of activity
	 */
	public void initComponents() {
		// Every control starts in the disabled look and the end button stays invisible; the
		// controls return to the normal look only in updataConferenceUI, and the end button
		// appears on the first timer tick in state 7.
		initLineHandler();
        holdAvatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
        holdAvatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);

        holdName1 = (TextView) findViewById(R.id.hold_call_name1);
        holdName2 = (TextView) findViewById(R.id.hold_call_name2);

		conferenceTimerTv = (TextView) findViewById(R.id.confrence_timer);
		mConfrenceTitle = (TextView) findViewById(R.id.confrence_title);
		mConfrenceTitle.setText(getString(R.string.conference_establishing));
		conferenceTimerTv.setText("...");
		mHoldCall1 = (RelativeLayout) findViewById(R.id.hold_call_layout1);
		mHoldCall2 = (RelativeLayout) findViewById(R.id.hold_call_layout2);

		endBtn = (Button) findViewById(R.id.end);
		endBtn.setVisibility(View.INVISIBLE);
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keyboardBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		newCallBtn = (Button) findViewById(R.id.flash);

		muteBtn.setCompoundDrawables(null, 
				getDrawableWithBounds(R.drawable.incall_bg1_normal), null, null);
		keyboardBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg3_normal), null, null);

		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
        transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
        newCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);

        holdBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg4_disable), null, null);
        transferBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg5_disable), null, null);
        newCallBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg6_disable), null, null);

		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_disabled);

		muteBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg1_disable), null,
				null);
		speakerBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg2_disable), null,
				null);
		keyboardBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg3_disable), null,
				null);

		// endConference
		endBtn.setOnClickListener(new OnClickListener() {

			// endClicked lets the end or cancel request go out once; later clicks and later idle
			// callbacks see it set and only finish. Choosing endCall or cancelConferenceCall
			// depends on whether the conference was already established (state 7).
			@Override
			public void onClick(View v) {
				if (!endClicked) {
					if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
						Log.i("conf", "OnClickListener endConference()!");
						TcCallManager.GetInstance().endCall();
					} else {
						Log.i("conf", "OnClickListener cancelConferenceCall()!");
						TcCallManager.GetInstance().cancelConferenceCall();
					}

					endClicked = true;
				}
				
				finish();
				doConferenceActivity();
			}
		});

		// mute
		muteBtn.setOnClickListener(new OnClickListener() {

			// The flag flips before the engine call, so MuteMIC gets 1 to mute and 0 to unmute,
			// and the look is drawn from the new value.
			@Override
			public void onClick(View v) {
				muted = !muted;
				MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);

				muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed
                        : R.drawable.incall_bg);
				muteBtn.setCompoundDrawables(null, getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed
                        : R.drawable.incall_bg1_normal),
						null,
						null);
			}
		});

		// speaker
		speakerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The look is read back from AudioManager after the toggle rather than tracked in
				// a field, so it matches whatever the audio service reports.
				am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
				speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
				speakerBtn.setCompoundDrawables(
						null,
						getDrawableWithBounds(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
								: R.drawable.incall_bg2_normal),
						null, null);
			}
		});

		// show keyboard numer when incall
		keyboardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConferenceActivity.this,
						Incall_keypads.class);
				startActivity(intent);
			}
		});

		// runCallTimer starts at once and reposts itself every second; it only counts while the
		// state is 7. runTimOutEndConf runs once, 30000 ms later.
		handlerCallTimer = new Handler();
		handlerCallTimer.post(runCallTimer);
		mHandler = new Handler();
		mHandler.postDelayed(runTimOutEndConf, 30000);
	}

    /**
     * When first is true the picture goes to the second slot (holdAvatar2), otherwise to
     * holdAvatar1. An id of -1 skips the contacts lookup. A missing photo stream also falls back
     * to the built-in no-avatar image.
     */
    private void setAvatar(long id, boolean first) {
        InputStream input = null;
        Resources res = getResources();
        if (id != -1) {
            input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        }
        if (input == null) {
            if (input == null) {
                bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_noavatar);
            }
            if (first) {
                holdAvatar2.setImageBitmap(bitmap);
            } else {
                holdAvatar1.setImageBitmap(bitmap);
            }
        } else {
            bitmap = PhoneUtils.getBitmapForInput(input);
            if (first) {
                holdAvatar2.setImageBitmap(bitmap);
            } else {
                holdAvatar1.setImageBitmap(bitmap);
            }
        }
    }

	/**
	 * Redraws the speaker button from the live speakerphone state, the same way the speaker click
	 * handler does.
	 */
	private void setSpeaker() {
		speakerBtn.setBackgroundResource(am.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn
				.setCompoundDrawables(
						null,
						getDrawableWithBounds(am.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
								: R.drawable.incall_bg2_normal),
						null, null);
	}

	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets bounds
	 * equal to its intrinsic size before use.
	 */
	private Drawable getDrawableWithBounds(int id) {
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		return d;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// The previous state is kept so case 5 can tell a drop out of an established conference (7
		// then 5) from a 5 seen at other times.
		preState = state;
		state = cs.state;

		switch (state) {
		case 7:
		    // The controls are enabled only on the first 7, but participants are re-read on every
		    // 7 callback.
		    if (!once) {
		        mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_FIRST);
	            once = true;
		    }
			refreshEnterConf();
			break;

		case 0:
			Log.i("conf", "TC_VISUAL_STATE_IDLE endConference()!");
			// If the end button was clicked it has already finished the activity, so only an idle
			// state reached another way closes the screen here.
			if (!endClicked) {
				finish();
				Log.i("conf", "endClicked==false TC_VISUAL_STATE_IDLE endConference()!");
			}
			break;
		case 5:
			if (preState == 7) {
				Log.i("conf", "TC_VISUAL_STATE_IDLE endConference()!");
				if (!endClicked) {
					finish();
					Log.i("conf", "endClicked==false TC_VISUAL_STATE_IDLE endConference()!");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during construction of the activity, so the handler runs messages on the main
	 * thread. refreshEnterConf can send from whatever thread delivers callbacks, and the view work
	 * still happens there.
	 */
	private Handler mConfStatusHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FRESH_CONF_UI_ONE:
			    
			    // A slot is filled only while it is GONE. Once shown, later refreshes change the
			    // number field but do not repaint the name or avatar. callerInfo[1] must parse as
			    // a long or parseLong throws. An empty name falls back to the raw number.
			    if (mHoldCall1.getVisibility() == View.GONE) {
	                Log.e("conf", "EBING:main MSG_FRESH_CONF_UI_ONE");
	                mHoldCall1.setVisibility(View.VISIBLE);
	                
	                
	                String[] callerInfo = Utils.getContactInfo(number, ConferenceActivity.this);
	                setAvatar(Long.parseLong(callerInfo[1]), false);

	                if(callerInfo[0].equalsIgnoreCase("")){
	                	holdName1.setText(number);
	                }else{
	                	holdName1.setText(callerInfo[0]);
	                }
	                
	                Log.e("conf", "END:main MSG_FRESH_CONF_UI_ONE");
	            }
				break;

			case MSG_FRESH_CONF_UI_TWO:
                
                // Same rules as the first slot, but for secondNumber, holdName2 and the avatar
                // chosen with first set to true.
                if (mHoldCall2.getVisibility() == View.GONE) {
                    Log.e("conf", "BEGIN:main MSG_FRESH_CONF_UI_TWO");
                    mHoldCall2.setVisibility(View.VISIBLE);
                    String[] callerInfo = Utils.getContactInfo(secondNumber, ConferenceActivity.this);
                    setAvatar(Long.parseLong(callerInfo[1]), true);
                  if(callerInfo[0].equalsIgnoreCase("")){
	                	holdName2.setText(secondNumber);
	                }else{
	                	holdName2.setText(callerInfo[0]);
	                }
                    Log.e("conf", "END:main MSG_FRESH_CONF_UI_TWO");
                }
                break;
			case MSG_FRESH_CONF_UI_FIRST:			    
				updataConferenceUI();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Splits the service's optionReason on semicolons, skips element 0 and every entry equal to
	 * the local SIP number, and assigns the first two remaining entries. Example: "a;100;200;300"
	 * with own number 200 sets number to 100 and secondNumber to 300, sending ONE then TWO.
	 * Entries after the second are ignored, and an empty string changes nothing. It is
	 * synchronized because onCallState and onResume may both call it.
	 */
	private synchronized void refreshEnterConf() {
		       
	    // index is a field, so it must be reset here; otherwise a second refresh would skip both
	    // slots.
	    index = 0;
	     Log.i("conf","BEING:thread id =" + Thread.currentThread().getId());
		String number = TcServiceCallback.getInstance().optionReason;
		String myNumber = Settings.getInstance().getSipNumber();
		
		Log.i("conf","conferenceNumber =" + number);
		
		if (!TextUtils.isEmpty(number)) {
			String[] sp = number.split(";");
			Log.i("conf","number length =" + (sp.length - 1) + "number =" + sp[index]);

			for (int j = 1; j < sp.length; j++) {
				Log.i("conf","number length =" + (sp.length -1) + "number =" + sp[j]);
				if (!myNumber.equals(sp[j])){					
					if (index == 0) {
					    this.number = sp[j];
		                mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_ONE);
					} else if (index == 1) {
					    secondNumber = sp[j];
	                    mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_TWO);
					}
                    index++;
				}	
			}	
		}
		
	    Log.i("conf","END:thread id =" + Thread.currentThread().getId());
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // The proximity listener is held only between onStart and onStop, while the activity is
	    // visible.
	    com.obbefen.ip3052.util.Interface.addProxSensorListener(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
    public void onStop() {
	    super.onStop();
	    com.obbefen.ip3052.util.Interface.delProxSensorListener(this);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Covers the case where the screen was left off or locked before the activity came back to
		// the front.
		screenKeeper.lightAndUnlockScreen();
		
		// Catches a conference that was established while this activity was not listening, so the
		// controls are not left in the disabled look.
		if (!once && TcServiceCallback.getInstance().mCurrentCallState == 7) {
            mConfStatusHandle.sendEmptyMessage(MSG_FRESH_CONF_UI_FIRST);
            once = true;
        }
		
		if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
            refreshEnterConf();
            // Setting preState and state here lets a later state 5 close the activity even when no
            // state 7 callback arrived while it was listening.
            preState = 7;
            state = 7;
        }
		
		// Applies the current sensor reading at once instead of waiting for the next sensor
		// change.
		if (com.obbefen.ip3052.util.Interface.proxSensorNear) {
		    onProximitySensorChanged(true);
		} else {
		    onProximitySensorChanged(false);
		}
		
		
	}
	
	/**
	 * Set once the controls have been enabled, so the enable step runs a single time per activity
	 * instance.
	 */
	private boolean once = false;
	/**
	 * Counts accepted participant numbers during one refreshEnterConf pass; 0 selects the first
	 * slot and 1 the second.
	 */
	private int index = 0;
	
	/**
	 * Hold, transfer and new call keep the disabled look; only mute, speaker and keypad return to
	 * the normal look. Mute keeps its pressed look if already muted.
	 */
	private void updataConferenceUI() {
	    Log.i("conf",Thread.currentThread().getName() + " updataConferenceUI()");
        
        mConfrenceTitle.setText(getString(R.string.conf_title));
        
        
        muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed
                : R.drawable.incall_bg);
        speakerBtn.setBackgroundResource(R.drawable.incall_bg);
        keyboardBtn.setBackgroundResource(R.drawable.incall_bg);

        muteBtn.setCompoundDrawables(null,
                getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed
                        : R.drawable.incall_bg1_normal), null,
                null);
        speakerBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg2_normal), null,
                null);
        keyboardBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg3_normal), null,
                null);
        
        once = true;
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("incall", String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis()) + "ConferenceActivity onDestory");
		TcServiceCallback.delCallStateListener(this);
		isRunning = false;
		// muted is reset only as a field here; no MuteMIC call is made on teardown.
		screenKeeper.lightOffScreen();
		muted = false;
		if (am.isSpeakerphoneOn()) {
			am.setSpeakerphoneOn(false);
		}
		// runCallTimer reposts itself every second, so without these removals it would keep
		// running and touching views after the activity is gone.
		mHandler.removeCallbacks(runTimOutEndConf);
		handlerCallTimer.removeCallbacks(runCallTimer);
	}

	private Runnable runTimOutEndConf = new Runnable() {

		@Override
		public void run() {
			// Fires once; any state other than 7 after the delay ends the call through
			// TcCallManager.
			if (!(TcServiceCallback.getInstance().mCurrentCallState == 7)) {
				Log.i("conf", "enconference 15s timeout end call ");
				TcCallManager.GetInstance().endCall();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume adjustment and back-to-home are handled by PhoneUtils. A true from either
		// consumes the key before the default handling.
		if (PhoneUtils.onKeyVolumeAdjust(keyCode, am)
				|| PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		// Each call looks up the four line buttons again and builds a new handler bound to the
		// main looper. The activity is held through a WeakReference, so the handler does not hold
		// it strongly. Button order maps to names pstn1 through pstn4.
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);
		lineHandler = 
	        	new LineStateHandler(new WeakReference<Activity>(this), this.getMainLooper());
		
		lineHandler.addLine(ledOne, "pstn1");            	
	    lineHandler.addLine(ledTwo, "pstn2");
	    lineHandler.addLine(ledThree, "pstn3");
	    lineHandler.addLine(ledFour, "pstn4");
	            
		return lineHandler;
	}
	
	/**
	 * used for feedback call time. 
	 */
	private Runnable runCallTimer = new Runnable() {

		public void run() {
			// seconds is taken before the increment, so the first tick in state 7 shows 0, the
			// next shows 1, and so on. Ticks outside state 7 leave both the count and the text
			// unchanged.
			final int seconds = timerCount;
			if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
				if (!endBtn.isShown()) {
					endBtn.setVisibility(View.VISIBLE);
				}
				timerCount++;

				conferenceTimerTv.setText(PhoneUtils.formatTime(seconds));
			}

			// Reposting happens whatever the state, so the timer keeps polling until onDestroy
			// removes it.
			handlerCallTimer.postDelayed(runCallTimer, 1000);
		}
	};

	@Override
	public void onProximitySensorChanged(boolean near) {
	    // speakerOn stays false when no AudioManager is held yet, and that value is passed on to
	    // PhoneUtils.
	    boolean speakerOn = false;
	    if (am != null) {
	        speakerOn = am.isSpeakerphoneOn();
	        Log.i("rkt","ConferenceActivity. speacker on ? = " + speakerOn);
	    }

	    PhoneUtils.onProxSensorChangeView(this, near, speakerOn);
	}
}
