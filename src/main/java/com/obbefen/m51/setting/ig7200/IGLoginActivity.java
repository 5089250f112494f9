/*
 * Full-screen host for IGLoginView that turns its login events into service calls and user
 * feedback. onLogin checks the fields and starts authentication. The result arrives later through
 * the view's IG login callback, which the activity registers in onStart and removes in onStop.
 * Success opens ListIGSettings and closes this screen; failures are shown as toasts and close it
 * on the third attempt or on LoginFailed.
 */
package com.obbefen.m51.setting.ig7200;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m51.R;

public class IGLoginActivity extends Activity implements IGLoginView.OnLoginListener
{
    private IGLoginView mLoginView;
    /**
     * Status strings the service reports on failure; IGLoginView compares callback states against
     * them too.
     */
    public static final String reson_1 = "AuthFailed";
    public static final String reson_2 = "LoginFailed";
    public static final String reson_3 = "ValueFailed";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoginView = new IGLoginView(this);
        mLoginView.setOnLoginListener(this);
        mLoginView.setCancelOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        this.setContentView(mLoginView);
    }
    /**
     * Created with the activity, so posts from onLoginFailed run on the thread that created it.
     */
    private Handler mHandler = new Handler();
    @Override
    public boolean onLogin(String IG_Username, String IG_Password) throws LoginException
    {
        // Empty input throws instead of calling the service; LoginThread catches it and counts the
        // attempt.
        if (TextUtils.isEmpty(IG_Username))
        {
            throw new LoginException("account is  null");
        }
        if (TextUtils.isEmpty(IG_Password))
        {
            throw new LoginException("password is null!");
        }
       
        Log.i("km", "onLogin() IG_Username ="+IG_Username);
        TcCallManager.GetInstance().SetIGAuthenticate(IG_Username, IG_Password); 
        Log.i("km", "TcCallManager SetIGAuthenticate()");
        // Returning true only means the request was sent; the outcome comes later via
        // onIGLoginState.
        return true;
    }

    @Override
    public void onLoginSuccess()
    {
        Intent intent = new Intent(this,ListIGSettings.class);
        startActivity(intent);
        Log.e("km", "onLoginSuccess");
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registration failures are ignored, so the screen can stay open with no result callbacks.
        try
        {
            mLoginView.addOnIGLoginStatus();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            mLoginView.delOnIGLoginStatus();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
                Log.d("km", "finish()");
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onLoginFailed(final String status, int tryCount)
    {  
            // Posted because LoginThread calls this from a background thread, and the toasts and
            // finish run on this handler's thread.
            mHandler.post(new Runnable() 
            {
            
                @Override
                public void run()
                {
                    String reason;
                    if (reson_1.equals(status))
                    {
                        reason = getString(R.string.login_failed_reason_1);
                        
                        Toast.makeText(IGLoginActivity.this, reason, Toast.LENGTH_LONG).show();
                    } 
                    else if (reson_2.equals(status))
                    {
                        reason = getString(R.string.login_failed_reason_2);
                        Toast.makeText(IGLoginActivity.this, reason, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else if (reson_3.equals(status))
                    {
                        reason = getString(R.string.login_failed_reason_3);
                        Toast.makeText(IGLoginActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                    else if("reason4".equals(status))
                    {

                    }
                    else {
                        // Any other status, such as the third-attempt input failure, reuses reason
                        // 1's message.
                        reason = getString(R.string.login_failed_reason_1);
                        Toast.makeText(IGLoginActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                    
                    // For example, a third empty-password click reports tryCount 3: the toast
                    // shows and the screen closes.
                    if (tryCount == 3)
                    {
                        finish();
                    }
                }
            });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
