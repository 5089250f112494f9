/*
 * Login form view that disables its button while an IG login attempt is pending and reports each
 * outcome to an OnLoginListener. Clicking login starts a LoginThread, which posts a disable
 * message, arms a one-second no-reply message and calls onLogin. The service's answer comes back
 * through onIGLoginState, which cancels that message, re-enables the button and reports success or
 * failure. All button changes and toasts go through mHandler, and logCount counts attempts so the
 * third one can be treated as final.
 */
package com.obbefen.m51.setting.ig7200;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

public class IGLoginView extends LinearLayout implements TcServiceCallback.IIGLoginListener
{
    private TextView igTitle;
    private ImageView igTitleIcon;
   
    private EditText name;
    private EditText password;
    private Button login;
    private Button cancel;
    /**
     * Only this exact state counts as success; the three IGLoginActivity failure reasons are
     * reported, and any other state is just logged.
     */
    public static final String IgLoginStatus = "Success";
    private LayoutInflater inflater;
    private OnLoginListener listener;
    private static final int SET_ONLOGIN_TRUE = 0;
    private static final int SET_ONLOGIN_FALSE = 1;
    protected static final int MSG_LOGIN_RESULT = 3;
    /**
     * Posted one second after each attempt; if no callback cancels it first, the button comes
     * back, and on the third attempt reason4 is reported.
     */
    protected static final int MSG_NO_CallBack_Three = 4;
    
    /**
     * Set only in the constructors and incremented per click, so the checks for 3 apply only to
     * the third attempt.
     */
    private int logCount = 0;
    private Context mContext;
   
    public IGLoginView(Context context)
    {
        super(context);
        mContext = context;
        logCount = 0;       
        inflater = LayoutInflater.from(context);
        initView();
    }

    public IGLoginView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        logCount = 0;
        inflater = LayoutInflater.from(context);
        initView();
    }
    
    public void addOnIGLoginStatus() throws Exception
    {
        // Must be paired with delOnIGLoginStatus; IGLoginActivity does so in onStart and onStop.
        TcServiceCallback.addIGLoginListener(this);
    }

    public void delOnIGLoginStatus() throws Exception
    {
        TcServiceCallback.delIGLoginListener(this);
    }

    public void setOnLoginListener(OnLoginListener listener)
    {
        this.listener = listener;
    }

    public void setCancelOnClickListener(OnClickListener cancelListener)
    {
        cancel.setOnClickListener(cancelListener);
    }

    public void setLoginOnClickListener(OnClickListener loginListener)
    {
        login.setOnClickListener(loginListener);
    }

    private void initView()
    {
        inflater.inflate(R.layout.ig_login_dialog, this);
        
        name = (EditText)findViewById(R.id.value_name);
        password = (EditText)findViewById(R.id.value_password);
        login = (Button)findViewById(R.id.ig_login);
        cancel = (Button)findViewById(R.id.ig_cancel);
        igTitle = (TextView)findViewById(R.id.ig_title);
        igTitleIcon = (ImageView)findViewById(R.id.ig_titleicon);
        if (TcServiceCallback.appType == 0)
        {
            igTitleIcon.setImageResource(R.drawable.ic_launcher_m51);
            
        }
        else if(TcServiceCallback.appType == 1){
            igTitleIcon.setImageResource(R.drawable.ic_launcher_m51);
        }
        igTitle.setText(R.string.ig_login_gateway);
        login.setOnClickListener(new LoginButtonListener());
    }

    @Override
    public void onIGLoginState(String status)
    {
        if (IgLoginStatus.equals(status))
        {           
            // Cancels the one-second fallback first so it cannot also re-enable the button or
            // report reason4 after success.
            mHandler.removeMessages(MSG_NO_CallBack_Three);
            mHandler.sendEmptyMessage(SET_ONLOGIN_FALSE);
            listener.onLoginSuccess();
            // The entered name and password are stored in SettingsParameters only after a success
            // state.
            SettingsParameters.getInstance().putString("login_name", name.getText().toString());
            SettingsParameters.getInstance().putString("login_password", password.getText().toString());
        } 
        else if (IGLoginActivity.reson_1.equals(status)
                || IGLoginActivity.reson_2.equals(status)
                || IGLoginActivity.reson_3.equals(status))
        {
            mHandler.removeMessages(MSG_NO_CallBack_Three);
            // Passes logCount so the listener can close on the third failure.
            listener.onLoginFailed(status,logCount);
            mHandler.sendEmptyMessage(SET_ONLOGIN_FALSE);
        }
        Log.i("km", "onIGLoginState () state ="+status);
    }

    private class LoginButtonListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Log.e("km", "IGLogin onClick()");
            // Without a listener the click does nothing, since LoginThread calls it without a null
            // check.
            if (listener != null)
            {
                LoginThread thread = new LoginThread();
                thread.start();
            }
        }
    }

    protected class LoginThread extends Thread
    {
        @Override
        public void run()
        {
            // Messages run on mHandler's thread, so the button is changed there rather than from
            // this worker thread.
            mHandler.sendEmptyMessage(SET_ONLOGIN_TRUE);
            mHandler.sendEmptyMessageDelayed(MSG_NO_CallBack_Three,1000); 
            logCount++;
            Log.i("km", "logCount ="+logCount);
            try
            {
                listener.onLogin(name.getText().toString(), password.getText().toString());             
            }
            catch (LoginException e)
            {
                e.printStackTrace();
                // Third failed input: logCount 3 cancels the fallback and reports directly.
                // Earlier failures toast reason 1 and re-enable the button after 500 ms, leaving
                // the one-second fallback pending.
                if (logCount == 3)
                {
                    mHandler.removeMessages(MSG_NO_CallBack_Three);
                    mHandler.sendEmptyMessage(SET_ONLOGIN_FALSE);
                    listener.onLoginFailed("try three count !",logCount);
                }
                else
                {
                    mHandler.sendEmptyMessageDelayed(SET_ONLOGIN_FALSE,500);
                    mHandler.sendEmptyMessage(MSG_LOGIN_RESULT);
                }
            }
        }     
    }
    
    public interface OnLoginListener
    {
        boolean onLogin(String userName, String password) throws LoginException;

        void onLoginSuccess();

        void onLoginFailed(String reason, int count);
    }
    
    /**
     * Created with the view, so it runs on the thread that constructed it; it handles the four
     * message codes declared above.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
           switch (msg.what)
           {
               case MSG_LOGIN_RESULT:             
                   Toast.makeText(mContext, R.string.login_failed_reason_1, Toast.LENGTH_LONG).show();
                   break;
               case MSG_NO_CallBack_Three:
                   if (!login.isEnabled())
                   {
                       login.setEnabled(true);
                   }
                   // Only the third attempt escalates a missing callback; earlier ones just
                   // re-enable the button.
                   if (logCount == 3)
                   {
                       listener.onLoginFailed("reason4",logCount);
                   }
                   break;
               case SET_ONLOGIN_FALSE:
                   if (!login.isEnabled())
                   {
                       login.setEnabled(true);
                   }
                   break;
               case SET_ONLOGIN_TRUE:
                   if (login.isEnabled())
                   {
                       login.setEnabled(false);
                   }
                   break;           
           }
        }
    };
}
