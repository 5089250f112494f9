/*
 * Abstract tab-host base activity that loads the base layout and then runs subclass setup in two
 * steps. onCreate asks delayOnContinueCreate whether to wait; if not, it runs onContinueCreate at
 * once, which calls initializeUI, and checks that the super chain ran. It also logs each lifecycle
 * step under STATE_CHANGE and keeps an onStart flag for the window between start and resume.
 * Preferences are opened at create time and again in onStop, and hooks exist for exit animations
 * on finish and on back key release.
 */
package com.obbefen.m51;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public abstract class BaseActivity extends TabActivity {
    protected static final String LOGTAG = "SIP";
    public static final String PREF = "ASTROTEK_SIP_PREF";

    static final int DIALOG_LOADING = 11;

    /**
     * True from onStart or onRestart until the next onResume, so subclasses can tell a start in
     * progress from a resumed state.
     */
    protected boolean onStart;

    /**
     * Kept so a subclass that delays via delayOnContinueCreate can pass the original bundle to
     * onContinueCreate later.
     */
    protected Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onCreate:").append("start").toString());
        
        
        // Runs before setContentView, so overrides must not rely on views from the layout.
        restorePrefs();

        setContentView(R.layout.base);
        // init sub class

        this.savedInstanceState = savedInstanceState;

        // When this returns true, onContinueCreate is skipped here and the subclass must run it
        // itself later.
        boolean rc = delayOnContinueCreate();

        if (!rc) {
            onContinueCreate(savedInstanceState);

            // onContinueCreateCalled is only set by this class's onContinueCreate, so an override
            // that skips super.onContinueCreate fails here with IllegalStateException.
            if (!onContinueCreateCalled) {
                throw new IllegalStateException(
                        "super.onContinueCreate(Bundle) is not called.");
            }

        }
        
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onCreate:").append("end").toString());
        
    }

    protected boolean overrideBaseLayout() {
        return false;
    }

    /**
     * The base version always throws, so it must only be reached on a subclass that overrides it.
     */
    protected int getCustomBaseLayout() {
        throw new IllegalStateException();
    }

    /**
     * call after create
     * @param savedInstanceState
     * @see android.app.Activity#onCreate(Bundle)
     */
	public void onContinueCreate(Bundle savedInstanceState) {
        // Marks the call for the check in onCreate; overrides must call this super version, which
        // is also what runs initializeUI.
        onContinueCreateCalled = true;
        initializeUI();
        
    }
    private boolean onContinueCreateCalled;
    
    protected abstract int getContentViewId();

    protected abstract void initializeUI();

    protected abstract void onLaunchNewActivity(Intent i);

    protected abstract boolean delayOnContinueCreate();

    @Override
    public void onStart() {
        super.onStart();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onStart:").append("start").toString());
        onStart = true;
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onStart:").append(" end").toString());
        
    }

    @Override
    public void onRestart() {
        super.onRestart();
        onStart = true;
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onRestart:").append("start").toString());
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onRestart:").append("end").toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onResume:").append("start").toString());
        onStart = false;
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onResume:").append("end").toString());
        
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onStop:").append("start").toString());
        // Runs after super.onStop, so, as the note on storePrefs warns, an exception here would
        // escape the stop callback.
        storePrefs();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onStop:").append("end").toString());
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onPause:").append("start").toString());
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onPause:").append("end").toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onDestroy:").append("start").toString());
        Log.e("STATE_CHANGE", new StringBuilder().append(getClass().getName()).append(".onDestroy:").append("end").toString());
    }

   /**
     * Returns the user preferences. called inside onStop, pay attention to the
     * modification of the code, do not throw an exception
     */
    protected SharedPreferences storePrefs() {
        // Both this and restorePrefs only open the private PREF file and return it; any actual
        // reads and writes belong to overrides.
        SharedPreferences settings = getSharedPreferences(PREF,
                Context.MODE_PRIVATE);
        return settings;
    }

    /**
     * Returns the user preferences
     */
    protected SharedPreferences restorePrefs() {
        SharedPreferences settings = getSharedPreferences(PREF,
                Context.MODE_PRIVATE);
        return settings;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit hook runs after super.finish has been requested.
        doExitActAnim();
    }

    /**
     * for init effect
     */
    protected void doStartActAnim() {
        
    }
    
    /**
     * for exit effect
     */
    protected void doExitActAnim() {
        
    }
        
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key release also fires the exit hook; the event still goes on to the default
            // handling.
            doExitActAnim();
        }
        return super.onKeyUp(keyCode, event);
    }

}
