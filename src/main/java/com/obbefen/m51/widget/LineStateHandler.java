/*
 * Drives the backgrounds of four line buttons from the LED colour codes pushed by
 * TcServiceCallback, and turns taps on those buttons into call actions. A colour update is wrapped
 * in a runnable and posted to mHandler on the supplied looper. For each line whose code changed,
 * the runnable cancels that line's blink messages, paints a base drawable and may start a
 * self-reposting blink loop at 250 or 500 ms. onClick reads the last applied code for the tapped
 * line and, together with global call and screen flags, either reports a message through
 * ErrorCodeSubject, forwards a code to the activity handler, shows a confirmation dialog, or opens
 * DialingActivity, sometimes one second later through a second handler. All four buttons must be
 * added with addLine before updates are applied; pause and resume gate updates, and destory
 * unregisters and resets every button to idle.
 */
package com.obbefen.m51.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m51.CallWaiting_hold;
import com.obbefen.m51.CallWaiting_ringing;
import com.obbefen.m51.CallWaiting_waitanswer;
import com.obbefen.m51.ConferenceActivity;
import com.obbefen.m51.DialingActivity;
import com.obbefen.m51.InCallActivity;
import com.obbefen.m51.IncomingActivity;
import com.obbefen.m51.InterruptActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.odp.OdpIncomingActivity;
import com.obbefen.m51.support.Settings;

import java.lang.ref.WeakReference;

/**
 * Define Led of all call lines on status bar of activity.
 *
 * Add it in the activity which want to define SAP led feature.
 */
public class LineStateHandler implements View.OnClickListener, TcServiceCallback.ILedListener,
        TcServiceCallback.ILineStatus {

    private final static int LINE_LED_GREEN_FAST_1 = 1000;
    private final static int LINE_LED_GREEN_FAST_2 = 1001;
    private final static int LINE_LED_GREEN_FAST_3 = 1002;
    private final static int LINE_LED_GREEN_FAST_4 = 1003;

    /**
     * Green slow loops re-post themselves every 500 ms and alternate btn_line with
     * btn_line_incoming_xml like the fast ones.
     */
    private final static int LINE_LED_GREEN_SLOW_1 = 1010;
    private final static int LINE_LED_GREEN_SLOW_2 = 1011;
    private final static int LINE_LED_GREEN_SLOW_3 = 1012;
    private final static int LINE_LED_GREEN_SLOW_4 = 1013;

    /**
     * Red slow loops re-post themselves every 500 ms and alternate btn_line with
     * btn_line_busy_xml.
     */
    private final static int LINE_LED_RED_SLOW_1 = 1100;
    private final static int LINE_LED_RED_SLOW_2 = 1101;
    private final static int LINE_LED_RED_SLOW_3 = 1102;
    private final static int LINE_LED_RED_SLOW_4 = 1103;

    /**
     * Red fast loops re-post themselves every 250 ms and alternate btn_line with
     * btn_line_busy_xml.
     */
    private final static int LINE_LED_RED_FAST_1 = 1110;
    private final static int LINE_LED_RED_FAST_2 = 1111;
    private final static int LINE_LED_RED_FAST_3 = 1112;
    private final static int LINE_LED_RED_FAST_4 = 1113;

    /**
     * One option bit per trunk line: 0x400 is bit 10, 0x800 bit 11, 0x1000 bit 12 and 0x2000 bit
     * 13, so the four can be ORed together without overlapping.
     */
    public static final int TC_CM_CALL_OPT_TRUNK_LINE1 = 0x400;
    public static final int TC_CM_CALL_OPT_TRUNK_LINE2 = 0x800;
    public static final int TC_CM_CALL_OPT_TRUNK_LINE3 = 0x1000;
    public static final int TC_CM_CALL_OPT_TRUNK_LINE4 = 0x2000;

    /**
     * Filled by addLine according to the tag "pstn1" to "pstn4". The LED runnable, the blink ticks
     * and recover dereference all four buttons, so every one must be set before any of them runs.
     */
    private Button mLine1;
    private Button mLine2;
    private Button mLine3;
    private Button mLine4;
    /**
     * Tag of the most recently tapped button. It is a field because the delayed
     * EndCurrentCallAndAcceptPSTNCall message reads it later to fill the CALL_NUMBER extra.
     */
    private String callIdByView = "";

    /**
     * Runs on the looper passed to the constructor; both the blink messages and the LED update
     * runnables execute there.
     */
    private Handler mHandler;
    /**
     * Blink phase per line. It flips on every tick and is reset to true whenever a new code is
     * applied, so each new blink starts from the same phase.
     */
    private boolean line1on;
    private boolean line2on;
    private boolean line3on;
    private boolean line4on;

    /**
     * set up the LedListener and LineStatus
     */
    public LineStateHandler(WeakReference<Activity> owner, Looper looper) {
        // The activity is read once from the weak reference and kept as a strong reference in
        // owner. The click paths and the delayed handler use it for strings and startActivity.
        this.owner = owner.get();
        // Registers for LED and line-status callbacks before any button exists; destory undoes
        // both registrations.
        TcServiceCallback.addLedListener(this);
        TcServiceCallback.addLineStatus(this);
        // Handles blink ticks. Each case repaints one button, flips its phase and re-posts the
        // same code, so the loop runs until that code is removed or a tick finds lineStatus other
        // than 1.
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Returning here skips the re-post, so every running blink loop ends at its next
                // tick once lineStatus is no longer 1.
                if (TcServiceCallback.getInstance().lineStatus != 1) {
                    return;
                }
                switch (msg.what) {
                // Worked example: after a code 6 apply, line1on is true and the button shows the
                // incoming drawable. The tick at 250 ms shows incoming again and flips the phase
                // to false, the tick at 500 ms shows btn_line, and the tick at 750 ms shows
                // incoming. The visible blinking therefore starts at 500 ms and then changes every
                // 250 ms.
                case LINE_LED_GREEN_FAST_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                    break;
                case LINE_LED_GREEN_FAST_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                    break;
                case LINE_LED_GREEN_FAST_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                    break;
                case LINE_LED_GREEN_FAST_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                    break;
                case LINE_LED_GREEN_SLOW_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                    break;
                case LINE_LED_GREEN_SLOW_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                    break;
                case LINE_LED_GREEN_SLOW_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                    break;
                case LINE_LED_GREEN_SLOW_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                    break;
                case LINE_LED_RED_SLOW_1:
                    mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                    break;
                case LINE_LED_RED_SLOW_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                    break;
                case LINE_LED_RED_SLOW_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                    break;
                case LINE_LED_RED_SLOW_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                    break;
                case LINE_LED_RED_FAST_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                    break;
                case LINE_LED_RED_FAST_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                    break;
                case LINE_LED_RED_FAST_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                    break;
                case LINE_LED_RED_FAST_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                    break;

                // Codes not listed are ignored, and no re-post is made for them.
                default:
                    break;
                }
            }
        };
    }

    /**
     * set line button and its listener.
     *
     * @param callId  -- pstn1
     */
    public void addLine(Button lineButton, String callId) {
        // The tag carries the call id so onClick can read it back with getTag. Only the exact
        // strings "pstn1" to "pstn4" bind a field. Any other id still gets the tag and the
        // listener, but onClick then throws IllegalArgumentException for it.
        lineButton.setTag(callId);
        if (callId.equals("pstn1")) {
            mLine1 = lineButton;
        } else if (callId.equals("pstn2")) {
            mLine2 = lineButton;
        } else if (callId.equals("pstn3")) {
            mLine3 = lineButton;
        } else if (callId.equals("pstn4")) {
            mLine4 = lineButton;
        }
        // The listener is set for every button whatever its id.
        lineButton.setOnClickListener(this);
        // Called after each add; it only takes effect once the fourth button has been set.
        autoFreshLedStutes();
    }

    /**
     * Replays the current colours held by the TcServiceCallback singleton through onLedChanged,
     * and does nothing while any button is null. Because onLedChanged only repaints lines whose
     * code differs from state1 to state4, a line whose stored code already equals the current one
     * keeps its present background. At start the stored codes are 1, so a line reporting 1 keeps
     * its layout background.
     */
    public void autoFreshLedStutes() {
        if (mLine1 != null && mLine2 != null && mLine3 != null && mLine4 != null) {
            ObbefenLog.Log(this.getClass().toString()  ,"BEING:autoFreshLedStutes)()");
            this.onLedChanged(
                    TcServiceCallback.getInstance().line1Color,
                    TcServiceCallback.getInstance().line2Color,
                    TcServiceCallback.getInstance().line3Color,
                    TcServiceCallback.getInstance().line4Color);
            ObbefenLog.Log(this.getClass().toString()  ,"END:autoFreshLedStutes)()");
        }
    }

    /**
     * Click listener for call line button.
     */
    @Override
    public void onClick(View v) {
        // Read from the tag set in addLine and kept in the field for the delayed dialing message.
        callIdByView = (String) v.getTag();
        Log.d("km", "LineStateHandler onClick() callIdByView =" + callIdByView);
        Log.i("km", "owner.getClass()" + owner.getClass().toString());
        int lineColor;
        int id;
        // Maps the tag to the code stored by the last executed LED runnable and to a line number
        // from 1 to 4. It does not read the value held in the singleton.
        if ("pstn1".equals(callIdByView)) {
            lineColor = state1;
            id = 1;
        } else if ("pstn2".equals(callIdByView)) {
            lineColor = state2;
            id = 2;
        } else if ("pstn3".equals(callIdByView)) {
            lineColor = state3;
            id = 3;
        } else if ("pstn4".equals(callIdByView)) {
            lineColor = state4;
            id = 4;
        } else {
            throw new IllegalArgumentException("Invalid CallId: " + callIdByView);
        }

        // index of the trunk call that belongs to the touched line
        int truckCallId =  PhoneUtils.getTruckCallIndex(PhoneUtils.isCurrentLedForAction(), id) ;
        Log.e("km", "truckCallId = " + truckCallId);

        Log.e("km", ">>> " + lineColor + ":" + (lineColor == 3 || lineColor == 4) + ", " + !Settings.getInstance().isInCall());
        // Codes 2, 5 and 1 each post their own message (error_code_486, line_is_use and
        // line_use_promp). None of them passes the check that follows, so the method returns right
        // after the message.
        if (lineColor == 2) {
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(owner.getString(R.string.error_code_486));
            // Every ErrorCodeSubject message in this class is sent with type 0.
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
        }
        if (lineColor == 5) {
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(owner.getString(R.string.line_is_use));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
        }
        if (lineColor == 1) {
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(v.getContext().getString(R.string.line_use_promp));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
        }

        // Only codes 3, 4, 6 and 7 go on; the empty then-branch makes every other code return. For
        // example, a tap on a line with code 2 shows error_code_486 and stops here.
        if (lineColor == 6
                || lineColor == 4
                || lineColor == 3
                || lineColor == 7) {
        } else {
            return;
        }

        // When the mobile phone state is 1, this posts max_call_reached and the tap does nothing
        // more.
        if (gsmForbiddenLineCall())
            return;

        Log.d("km", "BEFORE M51 led for TC_VISUAL_STATE_REMOTE_HOLD) {()lineColor =" + lineColor);

        // With appType 0 and call state 6, the tap is refused with max_call_reached before any
        // call handling.
        if (TcServiceCallback.appType == 0
                && TcServiceCallback.getInstance().mCurrentCallState == 6) {
            Log.d("km", "M51 led for TC_VISUAL_STATE_REMOTE_HOLD) {()");
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(owner.getString(R.string.max_call_reached));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
            return;
        }

        // Splits on optionReason. Non-empty goes to the two-call handling; empty goes to the
        // one-call handling further down. optionReason must not be null here, or equalsIgnoreCase
        // throws NullPointerException.
        if (!TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
            // With call state 7, a confirmation dialog asks first. The OK label sits on the
            // negative button and Cancel on the positive one, and Cancel does nothing.
            if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
                Log.d("km", "led for ConferenceActivity.isRunning 2");
                Log.i("km", "VM/Page/Conference/ owner 2 = " + owner);

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                        .setMessage(owner.getString(R.string.choose_accept))
                        .setNegativeButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-checks the call state when OK is pressed, since it can change
                                // while the dialog is open. State 7 ends the call; otherwise a
                                // running conference is cancelled.
                                if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
                                    TcCallManager.GetInstance().endCall();
                                    Log.i("km", "VM/Page/Conference/ owner end call 2 = TC_VISUAL_STATE_CONFERENCE");

                                } else if (ConferenceActivity.isRunning) {
                                    Log.i("km", "VM/Page/Conference/ owner end call 2 = ConferenceActivity.isRunning");
                                    TcCallManager.GetInstance().cancelConferenceCall();
                                }

                                // Dialing is scheduled for 1000 ms after the end or cancel request
                                // and reads callIdByView only when the message is delivered.
                                Message msg = new Message();
                                msg.what = EndCurrentCallAndAcceptPSTNCall;
                                handler.sendMessageDelayed(msg, 1000);
                            }
                        }).setPositiveButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();

            } else {
                // May be null; each use below checks for that first.
                TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();

                // Repeats the non-empty optionReason check made above before choosing among the
                // cases that follow.
                if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                    // Any phone type other than InVail for the current caller number opens the
                    // VM/page dialog and returns before every other case below.
                    PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                    if (mPhoneType != PhoneUtils.PhoneType.InVail) {
                        Log.d("km", "!InVail VM/Page/Conference/ owner = " + owner);
                        ShowChooseAcceptLedForVmPageDialog(v);
                        Log.d("km", "LineStateHander two call for led (8) !");
                        return;
                    }
                    // The cases below are tried in order and the first match returns. Stored call
                    // state 5 together with code 7 resumes the held call and opens nothing.
                    if (cs != null && cs.state == 5 && lineColor == 7) {
                        Log.d("km", "LineStateHander two call for led (7) !");
                        System.out.println("two call lineColor == Config.LINE_LED_GREEN_SLOW TcCallManager.GetInstance().resumeCall()");
                        TcCallManager.GetInstance().resumeCall();
                        return;
                    } else if (InterruptActivity.isRunning && lineColor == 6) {
                        Log.d("km", "LineStateHander InterruptActivity for led (1) !");
                        if (truckCallId > 0 && mActivityHandler != null) {
                            mActivityHandler.sendEmptyMessage(MSG_LED_INTERRUPT_ACTIVITY);
                        }
                        return;
                    } else if (CallWaiting_hold.isRunning && lineColor == 6) {
                        Log.d("km", "LineStateHander CallWaiting_hold for led (2) !");

                        if (truckCallId > 0 && mActivityHandler != null) {
                            mActivityHandler.sendEmptyMessage(MSG_LED_CALLWAITING_HOLD_ACTIVITY);
                        }
                        return;
                    }  else if (CallWaiting_ringing.isRunning && lineColor == 6) {

                        Log.d("km", "LineStateHander two call for led (4) !");

                        if (truckCallId > 0) {
                            Message msg = new Message();
                            msg.what = MSG_LED_CALLWAITING_RINGING_ACTIVITY;
                            msg.arg1 = truckCallId;
                            if (mActivityHandler != null) {
                                mActivityHandler.sendMessage(msg);
                            }
                        }
                        return;
                    }  else if (lineColor == 7 && InCallActivity.isRunning) {
                        Log.d("km", "LineStateHander two call for led (5) !");

                        if (mActivityHandler != null) {
                            mActivityHandler.sendEmptyMessage(MSG_LED_INCALL_ACTIVITY);
                        }
                        return;
                    } else if (lineColor == 6 && CallWaiting_hold.isRunning) {
                        Log.d("km", "LineStateHander CallWaiting_hold for led (6) !");
                        return;
                    }
                }

                Log.d("km", "LineStateHander two call for led !");

                // Reached when no case above returned, for example code 3 or 4 with an InVail
                // phone type and no matching screen; the tap is refused with max_call_reached.
                ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                codeSubject.setMessage(v.getContext().getString(R.string.max_call_reached));
                codeSubject.setMessageType(0);
                codeSubject.notifyObservers();
                return;
            }
        } else {
            // One-call handling. The first matching screen check decides what the tap does.
            Log.d("km", "LineStateHander one call for led !");
            // While dialing, the current call is ended and, 1000 ms later, the handler opens a new
            // DialingActivity for the tapped line.
            if (DialingActivity.isRunning) {
                Log.d("km", "led for DialingActivity()");
                TcCallManager.GetInstance().endCall();
                Message msg = new Message();
                msg.what = EndCurrentCallAndAcceptPSTNCall;
                handler.sendMessageDelayed(msg, 1000);
            } else if (InCallActivity.startTransfer) {
                ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                codeSubject.setMessage(owner.getString(R.string.no_action));
                codeSubject.setMessageType(0);
                codeSubject.notifyObservers();
                return;
            } else {
                Log.i("km", "owner.getClass() =" + owner.getClass().toString());

                // On an incoming screen, code 6 with IncomingActivity is forwarded (positive
                // truckCallId and an activity handler required) and code 3 with IncomingActivity
                // reports max_call_reached. Codes 4 and 7, or OdpIncomingActivity alone, do
                // nothing.
                if (IncomingActivity.isRunning || OdpIncomingActivity.isRunning) {
                    Log.d("km", "led for IncomingActivity()");
                    if (lineColor == 6 && IncomingActivity.isRunning) {
                        Log.d("km", "LineStateHander IncomingActivity for led (9) !");
                        if (truckCallId > 0 && mActivityHandler != null) {
                            mActivityHandler.sendEmptyMessage(MSG_LED_GREEN_SLOW_INCOMING_ACTIVITY);
                        }

                    } else if (lineColor == 3 && IncomingActivity.isRunning) {
                        ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                        codeSubject.setMessage(owner.getString(R.string.max_call_reached));
                        codeSubject.setMessageType(0);
                        codeSubject.notifyObservers();
                    }
                } else if (CallWaiting_waitanswer.isRunning) {
                    Log.d("km", "led for CallWaiting_waitanswer()");
                    ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                    codeSubject.setMessage(owner.getString(R.string.max_call_reached));
                    codeSubject.setMessageType(0);
                    codeSubject.notifyObservers();
                } else if (ConferenceActivity.isRunning
                        && TcServiceCallback.getInstance().mCurrentCallState != 7) {
                    Log.i("rkt", "going conference, cann't accept pstn call.");
                    ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                    codeSubject.setMessage(owner.getString(R.string.no_action));
                    codeSubject.setMessageType(0);
                    codeSubject.notifyObservers();
                } else if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
                    Log.d("km", "led for ConferenceActivity.isRunning");
                    Log.i("km", "VM/Page/Conference/ owner = " + owner);

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                            .setMessage(owner.getString(R.string.choose_accept))
                            .setNegativeButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (TcServiceCallback.getInstance().mCurrentCallState == 7) {
                                        TcCallManager.GetInstance().endCall();
                                        Log.i("km", "VM/Page/Conference/ owner end call  = TC_VISUAL_STATE_CONFERENCE");

                                    } else if (ConferenceActivity.isRunning) {
                                        Log.i("km", "VM/Page/Conference/ owner end call = ConferenceActivity.isRunning");
                                        TcCallManager.GetInstance().cancelConferenceCall();
                                    }
                                    Message msg = new Message();
                                    msg.what = EndCurrentCallAndAcceptPSTNCall;
                                    handler.sendMessageDelayed(msg, 1000);
                                }

                            }).setPositiveButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            });
                    builder.create().show();
                } else {
                    // In a call whose caller number has a type other than InVail, the user must
                    // confirm ending it before the line is dialed.
                    if (InCallActivity.isRunning) {
                        Log.d("km", "led for InCallActivity()");
                        PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                        if (mPhoneType != PhoneUtils.PhoneType.InVail) {
                            Log.d("km", "!InVail VM/Page/Conference/ owner = " + owner);
                            ShowChooseAcceptLedDialog(v);
                            return;
                        }
                    }

                    // Still in a call: stored state 2 refuses with line_accept_one. State 5 with
                    // code 7 resumes the call and brings InCallActivity to the front. Otherwise a
                    // second call is flagged and the current call is put on hold before dialing.
                    if (InCallActivity.isRunning) {

                        TcServiceCallback.CallState callState = Settings.getInstance().getCallState2();

                        if (callState != null && callState.state == 2) {
                            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
                            codeSubject.setMessage(v.getContext().getString(R.string.line_accept_one));
                            codeSubject.setMessageType(0);
                            codeSubject.notifyObservers();
                            return;
                        }
                        if (callState != null && callState.state == 5 && lineColor == 7) {
                            System.out.println("lineColor == Config.LINE_LED_GREEN_SLOW TcCallManager.GetInstance().resumeCall()");
                            TcCallManager.GetInstance().resumeCall();
                            Intent backIntent = new Intent(v.getContext(), InCallActivity.class);
                            v.getContext().startActivity(backIntent);
                            return;
                        }

                        // Both static flags are set before holdCall and before DialingActivity is
                        // started.
                        InCallActivity.hasMake2ndCall = true;
                        InCallActivity.startMake2ndCall = true;
                        TcCallManager.GetInstance().holdCall();
                    }

                    // Reached when no screen check matched, or after the hold above. It opens
                    // DialingActivity with an empty callee, the line id such as "pstn2" as the
                    // call number, avatar -1 and the make-call and line flags true, the same
                    // extras the delayed handler uses.
                    Log.d("km", "LineStateHander idle for led !");
                    Intent i = new Intent(v.getContext(), DialingActivity.class);
                    i.putExtra("com.astrotek.com.sap.CALLEE", "");
                    i.putExtra("com.astrotek.com.sap.CALL_NUMBER", callIdByView);
                    i.putExtra("com.astrotek.com.sap.AVATAR", -1L);
                    i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
                    i.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
                    owner.startActivity(i);
                }
            }
        }
    }

    /**
     * Returns true and posts max_call_reached when MobilePhoneState is 1. Otherwise it returns
     * false and has no side effect.
     */
    private boolean gsmForbiddenLineCall() {
        boolean flag = false;
        if (PhoneStateListenerService.MobilePhoneState == 1) {
            ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
            codeSubject.setMessage(owner.getString(R.string.max_call_reached));
            codeSubject.setMessageType(0);
            codeSubject.notifyObservers();
            flag = true;
        }
        return flag;
    }



    /**
     * On OK, the call is ended and lineKeyforVmPage is set only if optionReason is still non-empty
     * when pressed, and dialing follows after 10 ms instead of the 1000 ms used by the other
     * dialogs. Cancel clears lineKeyforVmPage.
     */
    private void ShowChooseAcceptLedForVmPageDialog(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                .setMessage(owner.getString(R.string.choose_accept))
                .setNegativeButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                            TcCallManager.GetInstance().endCall();
                            Message msg = new Message();
                            msg.what = EndCurrentCallAndAcceptPSTNCall;
                            InCallActivity.lineKeyforVmPage = true;
                            handler.sendMessageDelayed(msg, 10);
                        }
                    }
                }).setPositiveButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InCallActivity.lineKeyforVmPage = false;
                    }
                });
        builder.create().show();
    }

    private void ShowChooseAcceptLedDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                .setMessage(owner.getString(R.string.choose_accept))
                .setNegativeButton(R.string.setting_factory_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TcCallManager.GetInstance().endCall();
                        Message msg = new Message();
                        msg.what = EndCurrentCallAndAcceptPSTNCall;
                        handler.sendMessageDelayed(msg, 1000);
                    }
                }).setPositiveButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();

    }

    /**
     * what code handled by the delayed dialing handler. It is an instance field, not static, and
     * 100 does not collide with the blink codes 1000 to 1113.
     */
    public final int EndCurrentCallAndAcceptPSTNCall = 100;
    /**
     * Last applied colour code per line, starting at 1, which is also the value recover resets to
     * and the code that paints btn_line. onClick decides from these values, not from the
     * singleton.
     */
    private int state1 = 1;
    private int state2 = 1;
    private int state3 = 1;
    private int state4 = 1;
    /**
     * Set by pause. While true, onLedChanged drops updates entirely, so resume has to re-read the
     * colours.
     */
    private boolean paused;
    private Activity owner;

    /**
     * Holds only the runnable built by the latest onLedChanged call; destory and onLineStatus
     * remove that one from mHandler's queue.
     */
    private Runnable mRunnable;

    /**
     * Applies four colour codes on mHandler's looper. For each line whose code differs from its
     * stored one, the runnable cancels the line's four blink codes, resets the phase and paints a
     * base drawable. Code 1 gives btn_line, 2 steady busy, 5 steady incoming, 3 busy blinking at
     * 250 ms, 4 busy at 500 ms, 6 incoming at 250 ms and 7 incoming at 500 ms. Codes outside 1 to
     * 7 cancel the blinking, keep the current background, and are still stored.
     */
    @Override
    public void onLedChanged(final int led1, final int led2, final int led3, final int led4) {

        Log.e(this.getClass().getSimpleName(), "---> onLedChanged: " + led1 + ", " + led2 + ", " + led3 + ", " + led4);

        // A paused update is discarded, not queued; resume replays the current colours instead.
        if (paused) {
            return;
        }
        Log.i("km1", "=======owner =" + owner);
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // If lineStatus is not 1 when the runnable runs, it returns before storing, so
                // state1 to state4 keep their old values and the same codes count as changes on
                // the next update.
                if (TcServiceCallback.getInstance().lineStatus != 1) {
                    return;
                }

                if (led1 != state1) {
                    mHandler.removeMessages(LINE_LED_GREEN_FAST_1);
                    mHandler.removeMessages(LINE_LED_GREEN_SLOW_1);
                    mHandler.removeMessages(LINE_LED_RED_SLOW_1);
                    mHandler.removeMessages(LINE_LED_RED_FAST_1);
                    line1on = true;
                    Log.i("rk", "line1:" + String.valueOf(led1));
                    switch (led1) {
                    case 1:
                        mLine1.setBackgroundResource(R.drawable.btn_line);
                        break;
                    case 2:
                        mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        break;
                    case 4:
                        mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                        break;
                    case 3:
                        mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                        break;
                    case 5:
                        mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        break;
                    case 7:
                        mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                        break;
                    case 6:
                        mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                        break;
                    }
                }
                if (led2 != state2) {
                    mHandler.removeMessages(LINE_LED_GREEN_FAST_2);
                    mHandler.removeMessages(LINE_LED_GREEN_SLOW_2);
                    mHandler.removeMessages(LINE_LED_RED_SLOW_2);
                    mHandler.removeMessages(LINE_LED_RED_FAST_2);
                    line2on = true;
                    Log.i("rk", "line2:" + String.valueOf(led2));
                    switch (led2) {
                    case 1:
                        mLine2.setBackgroundResource(R.drawable.btn_line);
                        break;
                    case 2:
                        mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        break;
                    case 4:
                        mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                        break;
                    case 3:
                        mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                        break;
                    case 5:
                        mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        break;
                    case 7:
                        mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                        break;
                    case 6:
                        mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                        break;
                    }
                }
                if (led3 != state3) {
                    mHandler.removeMessages(LINE_LED_GREEN_FAST_3);
                    mHandler.removeMessages(LINE_LED_GREEN_SLOW_3);
                    mHandler.removeMessages(LINE_LED_RED_SLOW_3);
                    mHandler.removeMessages(LINE_LED_RED_FAST_3);
                    line3on = true;
                    Log.i("rk", "line3:" + String.valueOf(led3));
                    switch (led3) {
                    case 1:
                        mLine3.setBackgroundResource(R.drawable.btn_line);
                        break;
                    case 2:
                        mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        break;
                    case 4:
                        mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                        break;
                    case 3:
                        mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                        break;
                    case 5:
                        mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        break;
                    case 7:
                        mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                        break;
                    case 6:
                        mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                        break;
                    }
                }
                if (led4 != state4) {
                    mHandler.removeMessages(LINE_LED_GREEN_FAST_4);
                    mHandler.removeMessages(LINE_LED_GREEN_SLOW_4);
                    mHandler.removeMessages(LINE_LED_RED_SLOW_4);
                    mHandler.removeMessages(LINE_LED_RED_FAST_4);
                    line4on = true;
                    Log.i("rk", "line4:" + String.valueOf(led4));
                    switch (led4) {
                    case 1:
                        mLine4.setBackgroundResource(R.drawable.btn_line);
                        break;
                    case 2:
                        mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        break;
                    case 4:
                        mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                        break;
                    case 3:
                        mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                        break;
                    case 5:
                        mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        break;
                    case 7:
                        mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                        break;
                    case 6:
                        mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                        break;
                    }
                }
                // Codes are stored only after all four lines are processed, which is what onClick
                // later reads.
                state1 = led1;
                state2 = led2;
                state3 = led3;
                state4 = led4;
            }

        };
        mHandler.post(mRunnable);
    }

    /**
     * Only sets the flag; blink loops that are already running keep going.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Clears the flag and replays the current colours; this does nothing until all four buttons
     * are set.
     */
    public void resume() {
        paused = false;
        autoFreshLedStutes();
    }

    /**
     * Resets every stored code to 1, cancels all sixteen blink codes and posts a repaint of all
     * four buttons to btn_line. It does nothing while mHandler is null. Because the stored codes
     * become 1, a later code 1 for a line causes no repaint.
     */
    private void recover() {
        state1 = 1;
        state2 = 1;
        state3 = 1;
        state4 = 1;
        if (mHandler != null) {
            mHandler.removeMessages(LINE_LED_GREEN_FAST_1);
            mHandler.removeMessages(LINE_LED_GREEN_SLOW_1);
            mHandler.removeMessages(LINE_LED_RED_SLOW_1);
            mHandler.removeMessages(LINE_LED_RED_FAST_1);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_2);
            mHandler.removeMessages(LINE_LED_GREEN_SLOW_2);
            mHandler.removeMessages(LINE_LED_RED_SLOW_2);
            mHandler.removeMessages(LINE_LED_RED_FAST_2);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_3);
            mHandler.removeMessages(LINE_LED_GREEN_SLOW_3);
            mHandler.removeMessages(LINE_LED_RED_SLOW_3);
            mHandler.removeMessages(LINE_LED_RED_FAST_3);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_4);
            mHandler.removeMessages(LINE_LED_GREEN_SLOW_4);
            mHandler.removeMessages(LINE_LED_RED_SLOW_4);
            mHandler.removeMessages(LINE_LED_RED_FAST_4);

            // Posting to mHandler paints on its looper, after any messages already queued ahead of
            // it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLine1.setBackgroundResource(R.drawable.btn_line);
                    mLine2.setBackgroundResource(R.drawable.btn_line);
                    mLine3.setBackgroundResource(R.drawable.btn_line);
                    mLine4.setBackgroundResource(R.drawable.btn_line);
                }
            });
        }
    }

    /**
     * Unregisters the LED and line status listeners, drops the last pending update and returns all
     * buttons to idle.
     */
    public void destory() {
        TcServiceCallback.dellLedListener(this);
        TcServiceCallback.delLineStatus(this);
        if (mHandler != null) {
            // Only the runnable from the latest onLedChanged call is removed here; recover then
            // cancels the blink loops and repaints the buttons as idle.
            mHandler.removeCallbacks(mRunnable);
        }
        recover();
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this object. It reads callIdByView only when the message is delivered, so a
     * tap on another line during the delay changes the number dialed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EndCurrentCallAndAcceptPSTNCall: {
                Intent i = new Intent(owner, DialingActivity.class);
                i.putExtra("com.astrotek.com.sap.CALLEE", "");
                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", callIdByView);
                i.putExtra("com.astrotek.com.sap.AVATAR", -1L);
                i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
                i.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
                owner.startActivity(i);
            }
                break;
            }
        }
    };

    /**
     * Status 0 drops the pending update and resets every button to idle; other values are ignored
     * here, while blink ticks and runnables stop on their own whenever lineStatus is not 1.
     */
    @Override
    public void onLineStatus(int status) {
        if (status == 0) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            recover();
        }
    }


    /**
     * Same setup as the two-argument constructor, plus the activity handler that onClick forwards
     * line taps to. With the two-argument constructor mActivityHandler stays null, and the
     * forwarding branches in onClick send nothing.
     */
    public LineStateHandler(WeakReference<Activity> owner, Looper looper, Handler activityHandler) {
        this.owner = owner.get();
        TcServiceCallback.addLedListener(this);
        TcServiceCallback.addLineStatus(this);
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (TcServiceCallback.getInstance().lineStatus != 1) {
                    return;
                }
                switch (msg.what) {
                case LINE_LED_GREEN_FAST_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                    break;
                case LINE_LED_GREEN_FAST_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                    break;
                case LINE_LED_GREEN_FAST_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                    break;
                case LINE_LED_GREEN_FAST_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                    break;
                case LINE_LED_GREEN_SLOW_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                    break;
                case LINE_LED_GREEN_SLOW_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                    break;
                case LINE_LED_GREEN_SLOW_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                    break;
                case LINE_LED_GREEN_SLOW_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_incoming_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                    break;
                case LINE_LED_RED_SLOW_1:
                    mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                    break;
                case LINE_LED_RED_SLOW_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                    break;
                case LINE_LED_RED_SLOW_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                    break;
                case LINE_LED_RED_SLOW_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                    break;
                case LINE_LED_RED_FAST_1:
                    mLine1.setBackgroundResource(!line1on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line1on = !line1on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                    break;
                case LINE_LED_RED_FAST_2:
                    mLine2.setBackgroundResource(!line2on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line2on = !line2on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                    break;
                case LINE_LED_RED_FAST_3:
                    mLine3.setBackgroundResource(!line3on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line3on = !line3on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                    break;
                case LINE_LED_RED_FAST_4:
                    mLine4.setBackgroundResource(!line4on ? R.drawable.btn_line : R.drawable.btn_line_busy_xml);
                    line4on = !line4on;
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                    break;
                default:
                    break;
                }
            }
        };

        mActivityHandler = activityHandler;
    }

    /**
     * Receives the MSG_LED codes below from onClick, once for each tap that is forwarded.
     */
    private Handler mActivityHandler;
    /**
     * what values sent to the activity handler. In onClick, 0 is sent for the interrupt screen, 1
     * for the call-waiting hold screen, 3 for the ringing call-waiting screen with the trunk call
     * index in arg1, 6 for the incoming screen and 44 for the in-call screen.
     */
    public static final int MSG_LED_INTERRUPT_ACTIVITY = 0;
    public static final int MSG_LED_CALLWAITING_HOLD_ACTIVITY = 1;
    public static final int MSG_LED_CALLWAITING_WAITANSWER_ACTIVITY = 2;
    public static final int MSG_LED_CALLWAITING_RINGING_ACTIVITY = 3;
    public static final int MSG_LED_GREEN_SLOW_CALLWAITING_HOLD_ACTIVITY = 5;
    public static final int MSG_LED_GREEN_SLOW_INCOMING_ACTIVITY = 6;

    public static final int MSG_LED_INCALL_ACTIVITY = 44;

}
