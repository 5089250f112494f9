/*
 * Routes dial-keypad input to three places. A touch down plays a local tone on a static
 * ToneGenerator shared by all instances, and touch up or cancel stops it. A click sends DTMF to
 * the media engine when sendDtmf is set, posts message 5 to the optional handler, and injects the
 * key code into the phone number EditText. The constructors that take an EditText or isCallDtmf
 * call startDialerSession, which creates the shared generator only when the system setting allows
 * tones. The single-context constructor does not, so mDTMFToneEnabled stays false and tones stay
 * silent until startDialerSession or isDTMFToneEnabled runs. stopDialerSession releases the
 * generator for every instance.
 */
package com.obbefen.m51.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obbefen.config.ObbefenLog;
import com.obbefen.m51.R;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.HashMap;

/**
 * Click, key and touch listener for the dial keypad.
 *
 * Plays local DTMF tones while a key is touched, optionally sends DTMF
 * to the media engine, and forwards the digit to the phone number view.
 */
public class KeypadOnClickListener implements View.OnClickListener, View.OnKeyListener,
        View.OnTouchListener {

	/**
	 * Static, so every instance shares it. mToneGeneratorLock is per instance, so that lock orders
	 * access only within one listener.
	 */
	public static ToneGenerator mToneGenerator;
	private Context mContext;
	
    private static final int TONE_RELATIVE_VOLUME = 100;
    private static int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private boolean sendDtmf = false;
    /**
     * Cached result of the system setting. Only isDTMFToneEnabled updates it, and startTone and
     * stopTone read this cached value.
     */
    private boolean mDTMFToneEnabled = false;
    private Handler mHandle;

    
    /**
     * A tone ends after 150 ms even if the key is still held. An earlier touch-up stops it sooner
     * through stopTone.
     */
    private static final int TONE_LENGTH_MS = 150;
    private Object mToneGeneratorLock = new Object();

    
    private EditText phoneNumberView;

    /**
     * '#' maps to TONE_DTMF_P and '*' to TONE_DTMF_S. Every character in mDisplayMap has an entry
     * here.
     */
    private static final HashMap<Character, Integer> mToneMap =
            new HashMap<Character, Integer>();

    /**
     * Maps keypad view ids to characters. Views whose id is absent are ignored by onClick's DTMF
     * step, onKey and onTouch.
     */
    private static final HashMap<Integer, Character> mDisplayMap =
            new HashMap<Integer, Character>();

    static {
        mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
        mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
        mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
        mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
        mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
        mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
        mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
        mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
        mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
        mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
        mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
        mToneMap.put('*', ToneGenerator.TONE_DTMF_S);

        mDisplayMap.put(R.id.keypad_1, '1');
        mDisplayMap.put(R.id.keypad_2, '2');
        mDisplayMap.put(R.id.keypad_3, '3');
        mDisplayMap.put(R.id.keypad_4, '4');
        mDisplayMap.put(R.id.keypad_5, '5');
        mDisplayMap.put(R.id.keypad_6, '6');
        mDisplayMap.put(R.id.keypad_7, '7');
        mDisplayMap.put(R.id.keypad_8, '8');
        mDisplayMap.put(R.id.keypad_9, '9');
        mDisplayMap.put(R.id.keypad_0, '0');
        mDisplayMap.put(R.id.keypad_sharp, '#');
        mDisplayMap.put(R.id.keypad_star, '*');
 }


    public KeypadOnClickListener(Context ctx) {
        mContext = ctx;
    }

    /**
     * No phone number view is set, so clicks only send DTMF and notify the handler. keyPressed
     * does nothing.
     */
    public KeypadOnClickListener(Context ctx,boolean isCallDtmf) {
        this(ctx);
        sendDtmf = isCallDtmf;
        startDialerSession();
    }

    public KeypadOnClickListener(Context ctx, EditText view) {
        this(ctx);
        phoneNumberView = view;
        startDialerSession();
    }
    
    /**
     * sendDtmf is set after the session starts. This is harmless, because startDialerSession does
     * not read sendDtmf.
     */
    public KeypadOnClickListener(Context ctx, EditText view,boolean isCallDtmf) {
        this(ctx,view);
        sendDtmf = isCallDtmf;
    }
    
  /**
   * The handler receives an empty message with what = 5 for every digit click.
   */
  public KeypadOnClickListener(Context ctx, EditText view,boolean isCallDtmf,Handler handle) {
        this(ctx,view,isCallDtmf);
        mHandle = handle;
    }


    public void onClick(View v) {
    	
        int viewId = v.getId();
        // DTMF goes to the media engine before the handler message and the key injection. It uses
        // the mapped character, for example keypad_sharp gives '#'.
        if (mDisplayMap.containsKey(viewId)) {
        	if(sendDtmf){
        		MediaEngineCoreManager.getInstance().SendDTMF(mDisplayMap.get(viewId));
        		
        	}
        }
        // Every case follows the same pattern. A new key needs entries in both maps and a case
        // here.
        switch (v.getId()) {
            case R.id.keypad_1:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.keypad_2:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.keypad_3:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.keypad_4:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.keypad_5:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.keypad_6:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.keypad_7:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.keypad_8:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.keypad_9:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.keypad_star:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_STAR);
                break;
            case R.id.keypad_0:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.keypad_sharp:
                if(mHandle!=null){
                    mHandle.sendEmptyMessage(5);
                }
                keyPressed(KeyEvent.KEYCODE_POUND);
                break;

            default:
                break;
        }
    }

    /**
     * Sends a key-down event for the given key code to the phone number view.
     */
    private void keyPressed(int keyCode) {
        // Only an ACTION_DOWN event is delivered. The EditText receives the digit through
        // onKeyDown.
        if (phoneNumberView != null) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            phoneNumberView.onKeyDown(keyCode, event);
        }
    }

    /**
     * Registers this listener for click, key and touch on the view. One instance can serve all
     * keypad buttons because each handler looks up the view id.
     */
    public void addView(View view, String description) {
        view.setOnClickListener(this);
        view.setOnKeyListener(this);
        view.setOnTouchListener(this);
    }

    /**
     * Returning false lets the view's own key handling run as well.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            int viewId = v.getId();
            if (mDisplayMap.containsKey(viewId)) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // Checking for a repeat count of 0 keeps auto-repeat from restarting the
                        // tone while the center key is held.
                        if (event.getRepeatCount() == 0) {
                            // Pressing the center key means the user may
                            // want to play DTMF tone, so we allow users to
                            // play the tone.
                            processDtmf(mDisplayMap.get(viewId));
                        }
                        break;
                }
            }
        }
        return false;
    }

    private void processDtmf(Character c) {
        if (mToneMap.containsKey(c)) {
            startTone(c);
        }
    }

    private void startTone(Character tone) {
    	Log.i("yy", "startTone(Character tone) --- mDTMFToneEnabled: " + mDTMFToneEnabled);
        // If no session was started, or the setting is off, nothing plays.
        if (mDTMFToneEnabled) {
            synchronized (mToneGeneratorLock) {
                // The generator is null if creating it threw or stopDialerSession released it.
                if (mToneGenerator == null) {
                    Log.i("yy", "playTone: mToneGenerator == null, tone: " + tone);
                    return;

                }

                mToneGenerator.startTone(mToneMap.get(tone), TONE_LENGTH_MS);
                Log.i("yy", "playTone: mToneGenerator tone: " + mToneMap.get(tone));


            }
        }
    }

    /**
     * Starts the DTMF tone on ACTION_DOWN and stops it on ACTION_UP or ACTION_CANCEL.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        if (mDisplayMap.containsKey(viewId)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    processDtmf(mDisplayMap.get(viewId));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopTone();
                    break;
            }
        }
        // Returning false lets click handling continue, so one tap both plays the tone through
        // touch and enters the digit through onClick.
        return false;
    }
    
    private void stopTone() {
            if (mDTMFToneEnabled) {
                synchronized (mToneGeneratorLock) {
                    if (mToneGenerator == null) {
                        return;
                    }

                    // Stop the tone if it is played.
                    mToneGenerator.stopTone();
                }
            }
    }
    
    
    
    /**
     * The generator is created only if none exists, so later instances reuse the shared one. It
     * uses STREAM_DTMF at volume 80 on ToneGenerator's 0–100 scale. If construction throws, the
     * field stays null and startTone and stopTone return early.
     */
    public void startDialerSession() {
        // see if we need to play local tones.
        if (isDTMFToneEnabled()) {
            synchronized (mToneGeneratorLock) {
                if (mToneGenerator == null) {
                    try {
                        mToneGenerator =
                                new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                    } catch (RuntimeException e) {
                        mToneGenerator = null;
                        Log.i("yy", "Exception e --- mToneGenerator -startDialerSession()");
                    }
                }
            }
        }
    }
    
    /**
     * Releases the generator whatever the setting is. Because the field is static, tones stop for
     * all instances until startDialerSession runs again.
     */
    public void stopDialerSession() {
        // release the ToneGenerator.
        synchronized (mToneGeneratorLock) {
        	ObbefenLog.Log_e(getClass().toString(), "stopDialerSession()");
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }
    
    
    /**
     * @return true if the DTMF ToneGenerator should be enabled. This depends on the
     * system "DTMF tone when dialing" setting.
     */
    public boolean isDTMFToneEnabled() {
    	// When the setting is missing, the default of 1 counts as enabled.
    	mDTMFToneEnabled = Settings.System.getInt(mContext.getContentResolver(),
              Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
    	Log.i("yy", "****KeypadOnClickListener--mDTMFToneEnabled-"+mDTMFToneEnabled);
      return mDTMFToneEnabled;
  }



}
