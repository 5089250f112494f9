/*
 * Screen for viewing and changing the audio jitter value. It starts from Utils.getJitterValue and
 * shows that number. On button press it parses the typed text as an integer, stores it as
 * JITTER_VALUE in the PREF_SETTING preferences, passes it to MediaEngineCoreManager.SetJitterAudio
 * and closes. Input that is not an integer is logged and ignored, leaving the screen open and
 * nothing changed.
 */
package com.obbefen.m51.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.v2ware.MediaEngineCoreManager;

public class SettingJitter extends Activity {
    
    private EditText jitterInput;
    private int mJitter;
    private Button mButton;
    private TextView jitterShow;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jitter_set);
        mJitter = Utils.getJitterValue();
        jitterShow = (TextView) findViewById(R.id.jitter_show);
        jitterInput = (EditText) findViewById(R.id.jitter_text);
        mButton = (Button) findViewById(R.id.jitter_button);
        jitterShow.setText("Current value:"+getJitterValue());
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String input = jitterInput.getText().toString();
                Log.i("SettingJitter","Input jitter:"+input);
                int tmp;
                try {
                    // Integer.valueOf accepts an optional sign, so "-20" passes and is saved as
                    // is; empty or text input such as "abc" throws and takes the early return.
                    tmp = Integer.valueOf(input);
                } catch (NumberFormatException e) {
                    Log.w("SettingJitter","Invalid jitter input:"+input);
                    return;
                }
                Log.i("SettingJitter","jitter value:"+tmp);
                mJitter = tmp;
                jitterShow.setText("Current value:"+tmp);
                
                // The value is saved before it is applied to the engine.
                SharedPreferences.Editor editor = getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE)
                .edit();
                editor.putInt("JITTER_VALUE", mJitter);
                editor.commit();
                MediaEngineCoreManager.getInstance().SetJitterAudio(tmp);
                
                finish();
            }
        });
        

    }
    
    private int getJitterValue(){
        return mJitter;
    }
}
