/*
 * Lets the user tick IG accounts to remove and sends the ticked numbers to the service. onCreate
 * builds one unpersisted checkbox per phone number from TcServiceCallback's shared arrays, and
 * onPreferenceChange keeps removeList in step with the ticks. The Done button sends removeList
 * from a background thread before returning to ListIGSettings. Each checkbox change restarts the
 * inherited inactivity timeout; once it has expired, Done returns without sending anything.
 */
package com.obbefen.m51.setting.ig7200;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

import java.util.ArrayList;

public class IGAccountRemovalSettings extends ExitParent implements
        Preference.OnPreferenceChangeListener,View.OnClickListener
{
    
    private String[] removeArray = {};
    /**
     * Static flag reset in each onCreate and set only when a removal request is actually sent
     * while the line status is 1.
     */
    public static boolean mDeleteAccount = false;
    private ArrayList<String> removeList = new ArrayList<String>();
    /**
     * Read once when the instance is created; phoneNames must be at least as long as phoneNumbers,
     * since entries are indexed together.
     */
    private String[] phoneNumbers = TcServiceCallback.igPhoneNumber;
    private String[] phoneNames = TcServiceCallback.igPhoneName;
    
    private Button backButton;
    private Button nextButton;
    private Button cancelButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDeleteAccount = false;
        addPreferencesFromResource(R.xml.ig7200_account_removal);
        setContentView(R.layout.ig_settings_button);
        initButton();
        PreferenceScreen preferenceCategory = (PreferenceScreen) findPreference("account_remove");
        if (phoneNumbers != null)
        {
            for (int i = 0; i < phoneNumbers.length; i++)
            {              
               // For appType 1 the last entry is never offered; with three numbers, for example,
               // only keys 0_account and 1_account can appear.
               if (TcServiceCallback.appType == 1
                       && i == phoneNumbers.length - 1)
                {
                    continue;
                }
                
                CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
                checkBoxPreference.setKey(i + "_account");
                checkBoxPreference.setChecked(false);
                // Entries with an empty number are built but never added, so their indexes are
                // skipped on the screen.
                if (!TextUtils.isEmpty(phoneNumbers[i]))
                {
                    checkBoxPreference.setTitle(phoneNumbers[i]);
                    checkBoxPreference.setSummary(phoneNames[i]);
                    // Not persisted, so every visit starts with all boxes unticked.
                    checkBoxPreference.setPersistent(false);
                    checkBoxPreference.setOnPreferenceChangeListener(this);
                    preferenceCategory.addPreference(checkBoxPreference);
                }
            }
        }     
    }
    
    private void initButton() 
    {
        backButton = (Button) findViewById(R.id.setting_back);
        backButton.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.setting_next);
        nextButton.setText(R.string.setting_done);
        nextButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.setting_cancel);
        cancelButton.setOnClickListener(this);
    }

   
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        hasNewOperation();
        // The cast holds because only CheckBoxPreference entries are given this listener.
        CheckBoxPreference check = (CheckBoxPreference) preference;
        String checkNum = check.getTitle().toString();
        if (checkNum == null)
        {
            throw new IllegalArgumentException("The ig phone number is null.");
        }

        // Toggles by hand from the current state rather than using newValue; the contains checks
        // keep each number at most once in removeList.
        if (check.isChecked())
        {
            check.setChecked(false);
            if (removeList.contains(checkNum))
            {
                removeList.remove(checkNum);
            }

        }
        else
        {
            if (!removeList.contains(checkNum))
            {
                removeList.add(checkNum);
            }
            check.setChecked(true);
        }

        // Returning false tells the framework not to apply the change itself, since the toggle
        // above already did.
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();          
    }
    
    @Override
    public void onBackPressed()
    {
        // Back returns to the list with the same HAS_SETTING value and timeout action as the
        // Cancel button.
        super.onBackPressed();
        Intent intent = new Intent(this, ListIGSettings.class);
        editor.putString("HAS_SETTING", "ListIGSettings");
        Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
        editor.commit();
        intent.setAction("com.obbefen.m51.timeout");
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this, ListIGSettings.class);
        switch (v.getId())
        {
            case R.id.setting_cancel:
                finish();
                editor.putString("HAS_SETTING", "ListIGSettings");
                Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
                editor.commit();
                intent.setAction("com.obbefen.m51.timeout");
                startActivity(intent);
                break;
            case R.id.setting_next:
                Log.i("km", "isTimeOut ="+isTimeOut);
                // After the timeout has fired nothing is sent, but the screen still closes and
                // returns to the list below.
                if (isTimeOut == false)
                {
                    Thread removeThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Snapshot of removeList taken on the worker thread; an empty
                            // selection still sends an empty array when the line is up.
                            removeArray = removeList.toArray(new String[removeList
                                    .size()]);
                            for (int i = 0; i < removeArray.length; i++)
                            {
                                Log.i("km", "SetIGRemoveTable() removeArray ="
                                        + removeArray[i]);
                            }
                            TcServiceCallback.getInstance();
                            if (TcServiceCallback.lineStatus == 1)
                            {
                                mDeleteAccount = true;
                                // Only appType 0 and 1 send a table, each with its own second
                                // argument; any other appType sends nothing.
                                if (TcServiceCallback.appType == 0)
                                {
                                    TcCallManager.GetInstance().SetIGRemoveTable(
                                            removeArray, 6);
                                }
                                else if (TcServiceCallback.appType == 1)
                                {
                                    TcCallManager.GetInstance().SetIGRemoveTable(
                                            removeArray, 16);
                                }
                            }
                        }
                    });
                    removeThread.start();
                }
                // Runs right after start(), so the removal may still be in progress when the list
                // opens.
                finish();
                editor.putString("HAS_SETTING", "ListIGSettings");
                Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
                editor.commit();
                intent.setAction("com.obbefen.m51.timeout");
                startActivity(intent);
                break;
            default:
                break;
        }
    }  
}
