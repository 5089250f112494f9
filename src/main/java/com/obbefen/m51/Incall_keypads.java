/*
 * Shows an in-call keypad whose digit, star and hash buttons are routed through a
 * KeypadOnClickListener into a number field, with a dialer session started in onResume and stopped
 * in onPause. The activity registers for call-state callbacks in onCreate and closes itself when
 * the call state becomes 0, or, for a voicemail keypad, when the option reason is cleared.
 * Proximity updates are received between onStart and onStop, and each resume reapplies the stored
 * sensor reading. getLineStateHandler builds a handler over up to four line buttons.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.widget.KeypadOnClickListener;
import com.obbefen.m51.widget.LineStateHandler;

import java.lang.ref.WeakReference;

public class Incall_keypads extends BaseLedActivity implements TcServiceCallback.ICallStateListener, Interface.IProxSensorListener{
	
	private Button hideKeypads;
	
	private KeypadOnClickListener mOnClickListener;
	
	private EditText phoneNumberView;
	
	private LineStateHandler lineHandler;
	
	/**
	 * Set only in onCreate; when true, any later call-state callback finishes the keypad once the
	 * service's option reason is empty.
	 */
	private boolean isVmKeyPad = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_keypads);

        // Runs before the call-state registration below, so the flag is decided before this
        // activity is added as a call-state listener.
        checkVmKeypads();

        TcServiceCallback.addCallSateListener(this);
		
		phoneNumberView = (EditText)findViewById(R.id.number_input);

        hideKeypads = (Button)findViewById(R.id.incall_hidekeyboard);
		
		mOnClickListener = new KeypadOnClickListener(this, phoneNumberView, true);
		
		View zeroButton = findViewById(R.id.keypad_0);
		// Returning true marks the long press as handled, so the ordinary click that would add "0"
		// is not delivered as well.
		zeroButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                phoneNumberView.append("+");
                return true;
            }
        });
		mOnClickListener.addView(zeroButton, "0");
		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");
		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");

		// If the number field is absent, the input settings, the hide button's click handler and
		// the line handler setup below are all skipped.
		if (phoneNumberView != null) {
			// Keep the soft keyboard from showing; digits come from the on-screen keypad
			if (Utils.getSDKVersionNumber() >= 14) {
				phoneNumberView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			} else {
				phoneNumberView.setInputType(InputType.TYPE_NULL);
			}
			phoneNumberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(phoneNumberView.getApplicationWindowToken(), 0);
					}
				}
			});

			phoneNumberView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// The touch is passed to the field first so its own handling, such as cursor
					// placement, still happens, and then any soft keyboard the touch raised is
					// hidden.
					boolean ret = phoneNumberView.onTouchEvent(event);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(phoneNumberView.getApplicationWindowToken(), 0);
					}

					return ret;
				}
			});

            hideKeypads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
			
			initLineHandler();
		}
	}

    private void checkVmKeypads(){
        // Voicemail mode needs both a non-empty option reason and a caller number that PhoneUtils
        // classifies as a voicemail call.
        if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
            String number = TcServiceCallback.getInstance().mCallerNumber;
            if (PhoneUtils.getPhoneType(number)== PhoneUtils.PhoneType.VoiceMailCall) {
                isVmKeyPad = true;
            }
        }
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        Interface.addProxSensorListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Interface.delProxSensorListener(this);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// finish() does not return early, so the dialer session below still starts in this pass
		// and is stopped again in onPause.
		if(TcServiceCallback.getInstance().mCurrentCallState == 0){
			finish();
		}
		if (mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}

        // Applies the last stored proximity reading so the view matches it without waiting for a
        // new sensor event.
        if (Interface.proxSensorNear) {
            onProximitySensorChanged(true);
        } else {
            onProximitySensorChanged(false);
        }
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if (mOnClickListener != null) {
			mOnClickListener.stopDialerSession();
		}
		// The listener is kept through an ordinary pause so a backgrounded keypad still sees the
		// call end; onDestroy removes it too, so removal may run twice.
		if (isFinishing()) {
			TcServiceCallback.delCallStateListener(this);
		}
	}
	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		if (cs.state == 0){
			finish();
		} else if (isVmKeyPad){
            // Here a non-zero state only closes the voicemail keypad once the option reason it was
            // opened for has been cleared.
            if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                finish();
            }
        }
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		TcServiceCallback.delCallStateListener(this);
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		Button ledOne = (Button)findViewById(R.id.line1);
		Button ledTwo = (Button)findViewById(R.id.line2);
		Button ledThree = (Button)findViewById(R.id.line3);
		Button ledFour = (Button)findViewById(R.id.line4);
		
		// The handler holds the activity through a WeakReference and runs on the main looper.
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this), getMainLooper());
		
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		
		// With app type 0 only the first line button stays visible, though all four are still
		// registered with the handler.
		if(TcServiceCallback.appType == 0){
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		return lineHandler;
	}

    @Override
    public void onProximitySensorChanged(boolean near) {
        PhoneUtils.onProxSensorChangeView(this, near);
    }
}
