/*
 * Runs the incoming-call screen. On creation it registers itself for call-state, ring-start and
 * stop-ring events, starts a ringtone or vibration, and fills the caller's name, number and photo
 * from the intent extras or the stored call state. Call-state changes come in through onCallState
 * and are posted to a main-thread Handler, which opens the in-call screen, opens a call-waiting
 * screen, or closes this one. A thread started in onStart polls the current call state every 100
 * ms and posts a finish message once it reads zero. The callHandled flag is set by answer and
 * refuse and is read by the poll thread and onDestroy; it decides whether onDestroy writes a call
 * log entry.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.MyRingTone;
import com.obbefen.m51.support.MyRingToneManager;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Implements three listener interfaces so that call-state updates, ring-start requests and
 * stop-ring or finish requests all reach this instance; onCreate registers it and onDestroy
 * removes it.
 */
public class IncomingActivity extends HomeToIntentActivity implements
        TcServiceCallback.ICallStateListener, CallWaiting_ringing.OnRingStartListener,
        CallWaiting_waitanswer.stopIncomingRingListener {
    /**
     * Replaced whenever onCallState fires and again in onResume from Settings; the handler's cases
     * 3 and 1 read number and option fields from whichever value was stored last.
     */
    private TcServiceCallback.CallState cs;
    private TextView nameView;
    private TextView phoneNumber;

    private ImageView avatar;
    private MyRingTone ringTone;
    private Vibrator vibrator;

    /**
     * Last state value from onCallState; the same value becomes the message code that the handler
     * switches on.
     */
    private int state;

    private Button ledOne;
    private Button ledTwo;
    private Button ledThree;
    private Button ledFour;
    private AudioManager mAudio;
    private int currVolume;
    private LineStateHandler lineHandler;
    private Context mContext;

    /**
     * Must differ from every state value the handler switches on (1, 2, 3, 6), because onCallState
     * posts raw state values through the same handler.
     */
    private final int FINISH_ACTIVITY = 100;
    private Thread listenCallStateThread = null;
    /**
     * Set by the poll thread before it posts a finish message, so at most one finish message is
     * posted per instance.
     */
    private boolean callComingPagefinished = false;
    /**
     * Written on the main thread by onDestroy and read in the poll thread's loop; volatile makes
     * the false value visible there so the loop ends.
     */
    private volatile boolean startListenCallStateThread = true;
    /**
     * onStart runs every time the activity becomes visible; this flag limits each instance to one
     * poll thread.
     */
    private boolean isListenCallStateThreadStarted = false;

    /**
     * Set true in onResume and cleared only when onDestroy runs while the activity is finishing,
     * not during a recreation.
     */
    public static boolean isRunning = false;
    public static boolean isIntent = false;

    public static void setRunning(boolean isRunning) {
        IncomingActivity.isRunning = isRunning;
    }

    /**
     * Static, so it keeps the last registered listener; onCreate calls it before ringing starts.
     */
    public static stopRingBackToneListener mListener;

    public static void setStopIncomingRingListener(stopRingBackToneListener l) {
        mListener = l;
    }

    public interface stopRingBackToneListener {
        void onStopRingBackTone();
    }

    /**
     * A value of -1 for id makes setAvatar show the default picture; the handler resets id to -1
     * after it refreshes the caller.
     */
    private String name = "";
    private String phoneNum = "";
    private long id = -1;
    /**
     * Makes handler case 2 start the in-call screen at most once, even if several state-2 messages
     * arrive.
     */
    private boolean connected = false;
    /**
     * Set by answer and refuse. When true, the poll thread posts no finish and onDestroy writes no
     * call log entry, because the refuse path has already logged.
     */
    private boolean callHandled;
    /**
     * Created from the application context when the field is initialised; onResume lights and
     * unlocks the screen, and onStop turns it off.
     */
    private ScreenUtils screenKeeper = new ScreenUtils(
            ObbefenApp.getAppInstance());

    /**
     * Opened as PREFS in onCreate; RingStartCallBack replaces it with PREF_SETTING, which holds
     * the ringtone choices.
     */
    private SharedPreferences mSp;

    @Override
    public void doIncomingActivityActivity() {
        super.doIncomingActivityActivity();
    }

    /**
     * Restarts ringing only when mRingType no longer matches the trunk option bit. For example,
     * with mRingType 0 and the bit now set, both halves of the first test are false, so the else
     * branch sets mRingType to 1 and calls RingStartCallBack(1). When the type already matches,
     * the empty branch leaves the current ring untouched.
     */
    protected void updateRing() {
        Log.d("draw", "BEING updateRing()");
        if ((mRingType == 1 && (TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
                .getInstance().mOptions) > 0)
                || (mRingType == 0 && 
                (TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL
                        & TcServiceCallback.getInstance().mOptions) == 0)) {
        } else {
            Log.d("draw", "updateRing()");
            if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
                    .getInstance().mOptions) > 0) {
                mRingType = 1;
                RingStartCallBack(1);
            } else {
                mRingType = 0;
                RingStartCallBack(0);
            }
        }
    }
    /**
     * Drops the tone only if it is playing, but always cancels the vibrator. It can be called
     * repeatedly; later calls find ringTone null.
     */
    public void stopRing(){
        if (ringTone != null && ringTone.isPlaying()) {
            ringTone.stop();
            ringTone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Stays -1 until onCreate sets it to 0 or 1 from the trunk option bit; updateRing and
     * onRingStart compare against it.
     */
    private int mRingType = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again by onDestroy.
        TcServiceCallback.addCallSateListener(this);
        Log.i("km", "setStopIncomingRingListener()");
        // The wait-answer screen calls back onStopIncomingRing or onFinishIncoming through this
        // registration; onDestroy clears it.
        CallWaiting_waitanswer.setStopIncomingRingListener(this);
        isIntent = true;
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        getWindow().addFlags(flags);


        mSp = getSharedPreferences("PREFS", Activity.MODE_PRIVATE);

        ObbefenLog.Log(getClass().toString(), "IncomingActivity  onCreate");
        Log.i("incall",
                String.format("%tF", System.currentTimeMillis())
                        + String.format("%tT", System.currentTimeMillis())
                        + "inComingActivity");

        mContext = this;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Stops the ring-back tone from the previous call before this screen starts its own ring.
        if (mListener != null) {
            mListener.onStopRingBackTone();
        }
        Log.d("draw", "BEING onCreate() ringring");
        // mAudio and vibrator must already be set, since RingStartCallBack reads both; ringing
        // therefore starts before the layout is inflated.
        if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
                .getInstance().mOptions) > 0) {
            mRingType = 1;
            RingStartCallBack(1);
        } else {
            mRingType = 0;
            RingStartCallBack(0);
        }

        // Later ring-start requests come through onRingStart, which rings only when mRingType
        // disagrees with the option bit.
        CallWaiting_ringing.setOnRingStartListener(this);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.act_incoming);
        initLineHandler();
        avatar = (ImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phone_number);

        // Without extras, the caller details are rebuilt from the stored call state.
        // getContactInfo returns the name at index 0 and a contact id string at index 1;
        // Long.parseLong throws if that string is not numeric.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();

            cs = Settings.getInstance().getCallState2();

            String[] info = Utils.getContactInfo(cs.number + "", this);
            extras.putString("com.astrotek.com.sap.CALLEE", info[0]);
            extras.putString("com.astrotek.com.sap.CALL_NUMBER", cs.number
                    + "");
            extras.putLong("com.astrotek.com.sap.AVATAR",
                    Long.parseLong(info[1]));
            extras.putBoolean("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
        }
        Log.i("tst", "extras =" + extras);
        // Bundle.getLong returns 0 when the key is absent. imgID keeps the original id for the
        // call log, because id is later reset to -1.
        name = extras.getString("com.astrotek.com.sap.CALLEE");
        phoneNum = extras.getString("com.astrotek.com.sap.CALL_NUMBER");
        id = extras.getLong("com.astrotek.com.sap.AVATAR");
        imgID = id;
        nameView.setText(name);
        phoneNumber.setText(phoneNum);

        setAvatar(id);

        // Accepting leaves this screen open; it closes when handler case 2 sees the connect state
        // and opens the in-call screen.
        Button btn = (Button) findViewById(R.id.answer);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                acceptCall();
            }
        });

        // Refusal logs the call itself and sets callHandled first, so onDestroy does not add a
        // second entry.
        btn = (Button) findViewById(R.id.refuse);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TcCallManager.GetInstance().rejectCall();
                callHandled = true;
                insertCallLog();
                Log.e("incall", "finish()");
                Log.i("incall", "stop ringing when reject call.");
                stopRing();
                finish();
            }
        });

    }

    /**
     * Marks the call handled, so the poll thread will not post a finish message for it, and
     * silences the ring. Also reached from handler case 6.
     */
    protected void acceptCall() {
        TcCallManager.GetInstance().acceptCall();
        callHandled = true;
        stopRing();
    }

    /**
     * Falls back to ic_noavatar when id is -1 or when the contact has no photo stream.
     */
    private void setAvatar(long id) {
        InputStream input = null;
        if (id != -1) {
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        }
        if (input == null) {
            avatar.setImageBitmap(BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.ic_noavatar));
        } else {
            Bitmap bitmap = PhoneUtils.getBitmapForInput(input);
            avatar.setImageBitmap(bitmap);
        }
    }

    private long imgID;

    /**
     * Writes phoneNum, name and imgID with the current time. Called from the refuse button and
     * from onDestroy for calls that were never answered or refused.
     */
    public void insertCallLog() {
        Log.d("km", "insertCallLog()");
        CallLogDataSource.getInstance(this).addCallLog(phoneNum,
                2, System.currentTimeMillis(), 0, name,
                imgID, Utils.getAccountId());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onAttachedToWindow() {
        // Keyguard window type so the screen shows above the lock screen
        this.getWindow().setType(2004);
        super.onAttachedToWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ring-start listener only if it still points here, so a newer instance that
        // has already registered itself keeps its registration.
        CallWaiting_waitanswer.setStopIncomingRingListener(null);
        if (CallWaiting_ringing.mOnRingStartListener == this)
            CallWaiting_ringing.setOnRingStartListener(null);
        TcServiceCallback.delCallStateListener(this);

        Log.i("incall",
                String.format("%tF", System.currentTimeMillis())
                        + String.format("%tT", System.currentTimeMillis())
                        + "inComingActivity onDestroy()");
        ObbefenLog.Log_i(
                getClass().toString(),
                "======================ENG:inconingActivity onDestroy()()=====================");
        // Runs on every destroy, including recreation, so no ringtone or vibration outlives the
        // activity.
        stopRing();
        // Lets the poll thread leave its loop within one 100 ms sleep.
        startListenCallStateThread = false;
        // isFinishing separates a final close from a recreation. Only then is a call that was
        // neither accepted nor rejected written to the log, so it is logged exactly once.
        if (isFinishing()) {
            isRunning = false;
            if (!callHandled) {
                insertCallLog();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Created when the field is initialised on the main thread, so every message runs on the UI
     * thread. Message codes are the raw state values from onCallState plus FINISH_ACTIVITY, and
     * the same handler is given to LineStateHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // The log labels this state as connect. The in-call screen gets the same caller extras
            // plus ANSWER_CALL.
            case 2:
                ObbefenLog.Log_e(getClass().toString(),
                        "incomingActivity TC_VISUAL_STATE_CONNECT");
                if (!connected) {
                    connected = true;
                    Intent intent = new Intent(IncomingActivity.this,
                            InCallActivity.class);

                    intent.putExtra("com.astrotek.com.sap.CALLEE", name);

                    intent.putExtra("com.astrotek.com.sap.CALL_NUMBER",
                            phoneNum);

                    intent.putExtra("com.astrotek.com.sap.AVATAR", id);

                    intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);

                    intent.putExtra(
                            "com.astrotek.com.sap.CALL_TYPE_INCOMING", true);

                    // The screen switch happens only when optionReason is empty; otherwise
                    // connected is still set and this screen stays open.
                    if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
                        startActivity(intent);
                        IncomingActivity.this.doIncomingActivityActivity();
                        finish();
                        Log.e("km", "finish()2");
                    }
                }
                break;

            // Posted by the poll thread when the call state reads zero for an unhandled call.
            case FINISH_ACTIVITY:
                stopRing();
                IncomingActivity.this.doIncomingActivityActivity();
                finish();
                break;
            case 6:
                acceptCall();
                break;
            // With an empty optionReason, only the displayed caller is refreshed; an empty number
            // shows the display name instead. Otherwise optionalReason is split on ';' and
            // parts[1] on '='. For "x;k=123;n=Bob", secondnumber becomes 123; if that is empty,
            // the name after '=' in parts[2] is shown instead. Any exception, such as a missing
            // part or a non-numeric id, is printed and the waiting screen is not opened.
            case 3:
                phoneNum = cs.number;
                if (TcServiceCallback.getInstance().optionReason
                        .equalsIgnoreCase("")) {
                    phoneNum = cs.number;
                    Log.i("km", "incomingActivity refresh number =" + phoneNum);
                    String[] contactsInfo = Utils.getContactInfo(phoneNum,
                            IncomingActivity.this);
                    if (TextUtils.isEmpty(cs.number)) {
                        nameView.setText(cs.diaplayname);
                    } else {
                        nameView.setText(contactsInfo[0]);
                    }
                    phoneNumber.setText(phoneNum);
                    setAvatar(Long.parseLong(contactsInfo[1]));
                    id = -1;
                } else {

                    if (!CallWaiting_ringing.isRunning) {
                        Intent i = new Intent(IncomingActivity.this,
                                CallWaiting_ringing.class);
                        String[] firstinfo = Utils
                                .getContactInfo(cs.number, IncomingActivity.this);

                        i.putExtra("firstnumber", cs.number);
                        i.putExtra("firstname", firstinfo[0]);
                        i.putExtra("firstavatar", Long.parseLong(firstinfo[1]));
                        try {
                            String s = cs.optionalReason;
                            String[] parts = s.split("\\;");
                            String[] numberPair = parts[1].split("\\=");
                            String secondnumber = "";
                            if (numberPair.length > 1) {
                                secondnumber = numberPair[1];
                            }
                            String[] seconinfo = Utils
                                    .getContactInfo(secondnumber,
                                            IncomingActivity.this);
                            if (TextUtils.isEmpty(secondnumber)
                                    && !TextUtils
                                            .isEmpty(TcServiceCallback.getInstance().optionReason)) {
                                String[] namePair = parts[2].split("\\=");
                                if (namePair.length > 1) {
                                    seconinfo[0] = namePair[1];
                                    Log.i("displayname", "display[1]  ="
                                            + namePair[1]);
                                }
                            }
                            i.putExtra("secondnumber", secondnumber);
                            i.putExtra("secondname", seconinfo[0]);
                            i.putExtra("secondavatar",
                                    Long.parseLong(seconinfo[1]));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs in both branches, so the ring follows the current trunk option after every
                // update.
                updateRing();
                break;
            // Opens the wait-answer screen with roles reversed from case 3: cs.number becomes the
            // second caller, and the number parsed from parts[1] becomes the first. This parsing
            // has no try block, so an exception here leaves handleMessage. With an empty
            // optionReason, nothing happens.
            case 1:
                Log.e("km", "frist incoming after outgoing  ");
                Log.e("km", "frist incoming after outgoing  ");
                Log.e("km", "frist incoming after outgoing  ");
                if (!TcServiceCallback.getInstance().optionReason
                        .equalsIgnoreCase("")) {
                    Intent i = new Intent(IncomingActivity.this,
                            CallWaiting_waitanswer.class);
                    String[] secondinfo = Utils.getContactInfo(cs.number,
                            IncomingActivity.this);
                    i.putExtra("secondnumber", cs.number);
                    i.putExtra("secondname", secondinfo[0]);
                    i.putExtra("secondavatar", Long.parseLong(secondinfo[1]));

                    String s = cs.optionalReason;
                    String[] parts = s.split("\\;");
                    String[] numberPair = parts[1].split("\\=");
                    String firstnumber = "";
                    if (numberPair.length > 1) {
                        firstnumber = numberPair[1];
                    }
                    String[] firstinfo = Utils.getContactInfo(firstnumber,
                            IncomingActivity.this);
                    i.putExtra("firstnumber", firstnumber);
                    i.putExtra("firstname", firstinfo[0]);
                    i.putExtra("firstavatar", Long.parseLong(firstinfo[1]));

                    IncomingActivity.this.doIncomingActivityActivity();
                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // ledTwo to ledFour are assigned in getLineStateHandler, so that must have run before
        // these visibility calls.
        setRunning(true);
        screenKeeper.lightAndUnlockScreen();
        if (TcServiceCallback.appType == 0) {
            ledTwo.setVisibility(View.GONE);
            ledThree.setVisibility(View.GONE);
            ledFour.setVisibility(View.GONE);
        }
        // Re-reads the stored state on every resume and repeats handler case 3 for state 3. Here,
        // though, the name always comes from the contact lookup, and parse failures are dropped
        // without a trace.
        cs = Settings.getInstance().getCallState2();
        if(cs!=null){
        if (cs.state == 3) {
            phoneNum = cs.number;
            if (TcServiceCallback.getInstance().optionReason
                    .equalsIgnoreCase("")) {
                phoneNum = cs.number;
                String[] contactsInfo = Utils.getContactInfo(phoneNum,
                        IncomingActivity.this);
                nameView.setText(contactsInfo[0]);
                phoneNumber.setText(phoneNum);
                setAvatar(Long.parseLong(contactsInfo[1]));
                id = -1;

            } else {

                if (!CallWaiting_ringing.isRunning) {
                    Intent i = new Intent(IncomingActivity.this,
                            CallWaiting_ringing.class);
                    String[] firstinfo = Utils.getContactInfo(cs.number,
                            IncomingActivity.this);

                    i.putExtra("firstnumber", cs.number);
                    i.putExtra("firstname", firstinfo[0]);
                    i.putExtra("firstavatar", Long.parseLong(firstinfo[1]));
                    try {
                        String s = cs.optionalReason;
                        String[] parts = s.split("\\;");
                        String[] numberPair = parts[1].split("\\=");
                        String secondnumber = "";
                        if (numberPair.length > 1) {
                            secondnumber = numberPair[1];
                        }
                        String[] seconinfo = Utils.getContactInfo(secondnumber,
                                IncomingActivity.this);
                        Log.i("displayname", "numberStr =" + secondnumber);
                        if (TextUtils.isEmpty(secondnumber)
                                && !TextUtils
                                        .isEmpty(TcServiceCallback.getInstance().optionReason)) {
                            String[] namePair = parts[2].split("\\=");
                            if (namePair.length > 1) {
                                seconinfo[0] = namePair[1];
                                Log.i("displayname", "display[1]  ="
                                        + namePair[1]);
                            }
                        }
                        i.putExtra("secondnumber", secondnumber);
                        i.putExtra("secondname", seconinfo[0]);
                        i.putExtra("secondavatar", Long.parseLong(seconinfo[1]));

                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            }
        }
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Paired with lightAndUnlockScreen in onResume.
        screenKeeper.lightOffScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Poll the call state and close this screen once the call goes idle
        if (!isListenCallStateThreadStarted) {
            isListenCallStateThreadStarted = true;
            listenCallStateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (startListenCallStateThread) {
                        if (TcServiceCallback.getInstance().mCurrentCallState == 0
                                && !callComingPagefinished) {
                            callComingPagefinished = true;
                            if (!callHandled) {
                                Message msg = new Message();
                                msg.what = FINISH_ACTIVITY;
                                handler.sendMessage(msg);
                            }
                        }
                        try {
                            // The 100 ms sleep means the screen can close up to about that long
                            // after the state drops to zero.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                        }
                    });
            listenCallStateThread.start();
        }
    }

    @Override
    public void onCallState(TcServiceCallback.CallState cs) {
        this.cs = cs;
        state = cs.state;
        Message msg = new Message();
        msg.what = state;
        handler.sendMessage(msg);
    }

    @Override
    public void onRingStart(int callType) {
        // The exact negation of updateRing's no-op test: it rings only when mRingType disagrees
        // with the trunk option bit, and it passes callType through without updating mRingType.
        if ((mRingType != 1 || (TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback
                .getInstance().mOptions) <= 0)
                && (mRingType != 0 || (TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL
                        & TcServiceCallback.getInstance().mOptions) != 0)) {
            RingStartCallBack(callType);
        }
    }

    /**
     * Synchronized because it can be entered from onCreate, updateRing and onRingStart. In vibrate
     * mode the pattern {1000, 1000} with repeat index 0 waits one second, vibrates one second, and
     * repeats until stopRing cancels it.
     */
    public synchronized void RingStartCallBack(int callType) {

        int ringMode = mAudio.getRingerMode();
        Log.i("km", "ringMode = " + ringMode);
        switch (ringMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrator.vibrate(new long[]{1000, 1000}, 0);
                break;
            // Ringer mode 2 is the only other mode that acts; any other mode produces neither
            // sound nor vibration.
            case 2:
                if(mSp!=null) {
                    mSp = getSharedPreferences("PREF_SETTING", Activity.MODE_PRIVATE);
                    String ring_type_icm=mSp.getString("RING_TONE_ICM", "");
                    String ring_type_trunk=mSp.getString("RING_TONE_TRUNK", "");
                    System.out.println("RingStartCallBack ring_type_trunk = "+ring_type_trunk);
                    System.out.println("RingStartCallBack ring_type_icm = "+ring_type_icm);
                    String  ring_type = ring_type_trunk;

                    // callType 0 selects RING_TONE_ICM; any other value selects RING_TONE_TRUNK.
                    if (callType==0) {
                        ring_type = ring_type_icm;
                    }else{
                        ring_type = ring_type_trunk;
                    }
                    Uri ringtoneUri = PhoneUtils.getResourceUri(mContext,R.raw.ringing);
                    // An empty or "default" setting plays the bundled R.raw.ringing. Any playing
                    // tone is stopped first, so only one tone plays at a time.
                    if(ring_type.equals("")||ring_type.equals("default")){
                        if (ringTone != null && ringTone.isPlaying()) {
                            ringTone.stop();
                            ObbefenLog.Log(getClass().toString(), "ring stop");
                            ringTone = null;
                        }
                        ringTone = null;
                        if (ringTone == null) {
                            ringTone = MyRingToneManager.getRingtone(this, ringtoneUri, -1);
                        }
                        if (ringTone != null && !ringTone.isPlaying()) {
                            ObbefenLog.Log_i(getClass().toString(), " default ringtoneUri =" + ringtoneUri);
                            ringTone.play();
                        }

                    } else if (ring_type.equals("default") || ring_type.equals("sdk")) {

                    }   else{
                        // Any other stored value is parsed as a ringtone URI and played the same
                        // way.
                        Uri sdcardUri = Uri.parse(ring_type);
                        if (ringTone != null && ringTone.isPlaying()) {
                            ringTone.stop();
                            ObbefenLog.Log(getClass().toString(), "ring stop");
                            ringTone = null;
                        }
                        ringTone = null;
                        if (ringTone == null) {
                            ringTone = MyRingToneManager.getRingtone(this, sdcardUri, -1);
                        }
                        if (ringTone != null && !ringTone.isPlaying()) {
                            ObbefenLog.Log(getClass().toString(), " sdcard ringtoneUri =" + sdcardUri);
                            ringTone.play();
                        }

                    }

                    // Vibration is added on top of the tone when the system's ringer vibrate
                    // setting calls for it.
                    if (mAudio.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                        vibrator.vibrate(new long[]{1000, 1000}, 0);
                    }
                }
                break;
            default:
                break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handed to PhoneUtils first; if it consumes the key, the default handling
        // is skipped.
        if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Finds the four line buttons, registers them under pstn1 to pstn4 and passes a weak reference
     * to this activity along with the shared handler. When appType is 0, only the first line stays
     * visible.
     */
    @Override
    public LineStateHandler getLineStateHandler() {
        ledOne = (Button) findViewById(R.id.line1);
        ledTwo = (Button) findViewById(R.id.line2);
        ledThree = (Button) findViewById(R.id.line3);
        ledFour = (Button) findViewById(R.id.line4);

        lineHandler = new LineStateHandler(
                new WeakReference<Activity>(IncomingActivity.this),
                getMainLooper(), handler);
        lineHandler.addLine(ledOne, "pstn1");
        lineHandler.addLine(ledTwo, "pstn2");
        lineHandler.addLine(ledThree, "pstn3");
        lineHandler.addLine(ledFour, "pstn4");
        if (TcServiceCallback.appType == 0) {
            ledTwo.setVisibility(View.GONE);
            ledThree.setVisibility(View.GONE);
            ledFour.setVisibility(View.GONE);
        }
        return lineHandler;
    }

 
    @Override
    public void onStopIncomingRing() {
        Log.e("incall", "onStopIncomingRing()");
        stopRing();
        finish();
    }

    @Override
    public void onFinishIncoming(){
        Log.i("HomeToIntentHelper", "onFinishIncoming()");
        IncomingActivity.this.doIncomingActivityActivity();
        finish();
    }
}
