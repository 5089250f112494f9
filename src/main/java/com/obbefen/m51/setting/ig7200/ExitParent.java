/*
 * Base screen for the IG settings pages that closes them after ten minutes without input or when
 * the line goes down. onCreate registers a receiver for both exit actions, subscribes to
 * line-status callbacks and restarts one timer shared by all instances. When the timer fires,
 * mRunnable messages mHandler, which broadcasts the timeout action so every open page's receiver
 * finishes. Subclasses call hasNewOperation on input to push the timeout back.
 */
package com.obbefen.m51.setting.ig7200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

public class ExitParent extends PreferenceActivity implements ListIGSettings.delLogout,TcServiceCallback.ILineStatus
{
    /**
     * Set to the most recently created instance in onCreate; mHandler sends the timeout broadcast
     * through it, so it must be set before the timer fires.
     */
    public static Context context;
    public static final String action = "com.obbefen.m51.settings.exitig";
    public static final String action_offline = "com.obbefen.m51.settings.exitig_off";
    public SharedPreferences.Editor editor;
    
    private KillReceiver mKillReceiver;
    /**
     * Inactivity timeout: 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private long delayMillis = 10 * 60 * 1000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mKillReceiver = new KillReceiver();
        context = this;
        SharedPreferences settings = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = settings.edit();
        TcServiceCallback.addLineStatus(this);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        filter.addAction(action_offline);
        registerReceiver(mKillReceiver, filter);

        // mRunnable and mHandler are static, so all instances share one timer; removing first
        // means a new page restarts the countdown instead of queuing a second one.
        if (mHandler != null)
        {
            if (mRunnable != null)
            {
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler.postDelayed(mRunnable, delayMillis);
            Log.i("km", "ExitParent postDelayed()");
        }
        
        initTimeOut();
        ListIGSettings.setLogout(this);
    }
    
    private final class KillReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (ExitParent.action.equals(action))
            {
              // Logout with argument 1 and the toast happen only while isTimeOut is false and
              // timeCount is 0. The first receiver to run sets both, so other open pages getting
              // the same broadcast just clear HAS_SETTING and finish.
              if (isTimeOut == false && timeCount == 0)
              {
                  TcCallManager.GetInstance().LogoutIgSetup(1);
                  timeCount++;
                  Toast.makeText(context, getString(R.string.ig_login_timeout), Toast.LENGTH_LONG)
                          .show();
                  isTimeOut = true;
                  Log.i("km", "ExitParent set isTimeOut isTimeOut");
              }
                editor.putString("HAS_SETTING", "");
                editor.commit();
                finish();
            }       
            else if (action_offline.equals(action))
            {
                // Line went down: unlike the timeout branch, this logs out with argument 0 on
                // every receipt, without checking isTimeOut or timeCount.
                Toast.makeText(ExitParent.this, R.string.ig_settings_offline, Toast.LENGTH_SHORT)
                        .show();
                editor.putString("HAS_SETTING", "");
                editor.commit();
                TcCallManager.GetInstance().LogoutIgSetup(0);
                finish();
            }
        }
    }
    
    public static void setContext(Context activity)
    {
        context = activity;
    }

    /**
     * Static handler shared by all pages; message 1, sent only by mRunnable, turns the timeout
     * into a broadcast of action via the static context.
     */
    public static Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    Intent intent = new Intent();
                    intent.setAction(action);
                    context.sendBroadcast(intent);                 
                    break;
            }
        }
    };

    /**
     * isTimeOut is reset by initTimeOut in each onCreate; timeCount is changed only by the
     * receiver's timeout branch.
     */
    public static boolean isTimeOut = false;    
    public static int timeCount = 0;

    @Override
    protected void onResume()
    {
        super.onResume();
        editor.putString("HAS_SETTING", getLocalClassName());
        Log.i("km", "ManualBase->" + getLocalClassName());
        editor.commit();
    }

    public static Runnable mRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Log.i("km", "ExitParent mRunnable()");
            mHandler.sendEmptyMessage(1);
        }
    };
    
    private void initTimeOut()
    {
          isTimeOut = false;
          Log.i("km", "isTimeOut ="+isTimeOut);
          
    }
    
    /**
     * Called by subclasses on user actions; cancels the pending timeout and starts a fresh
     * ten-minute one.
     */
    protected void hasNewOperation()
    {
        Log.d("km", "hasNewOperation() start...");
        if (mHandler != null)
        {      
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, delayMillis);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        TcServiceCallback.delLineStatus(this);
        unregisterReceiver(mKillReceiver);
    }
    @Override
    public void remove()
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
    }
    Runnable runnable = new Runnable()
    {
        public void run()
        {
            Intent intent = new Intent();
            intent.setAction(action_offline);
            sendBroadcast(intent);
        }
    };
    
    @Override
    public void onLineStatus(int nStatus)
    {
        // Any status except 1 counts as offline; removing before posting debounces a burst of
        // reports into one broadcast, one second after the last.
        if (nStatus != 1)
        {
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, 1000);
        }
    }
}
