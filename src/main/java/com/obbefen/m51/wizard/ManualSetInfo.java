/*
 * Collects the profile name, display name and mobile number before pairing. The stored profile
 * name for the "id" extra is loaded from CallLogDataSource; the other two fields are prefilled
 * from Settings. Two TextWatchers keep the profile name and display name within 32 UTF-8 bytes,
 * and the display name is also passed through Utils.StringFilter. Confirm saves the display name
 * and stripped number into Settings. It then updates, or first creates, the RegisterInfo held
 * there and opens ManualSetPairing.
 */
package com.obbefen.m51.wizard;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.ManualSetPairing;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import java.io.UnsupportedEncodingException;

public class ManualSetInfo extends ManualBase implements View.OnClickListener {
    private EditText profile_name;
    private EditText name;
    private EditText number;
    private Button mButton;
    private String pName;
    private RegisterInfo info;
    /**
     * Unlike the other wizard screens there is no initializer, so without extras this is 0, not
     * -1. With extras but no "id" key it becomes -1.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizar_person_info);
        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            id = bu.getInt("id", -1);
        }
        CallLogDataSource source = CallLogDataSource.getInstance(this);
        // When there is no matching row, pName stays null and the field falls back to the
        // default_name string.
        Cursor cursor = source.getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE_SHOW);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            }
            cursor.close();
        }

        profile_name = (EditText) findViewById(R.id.profile_name);
        if (pName != null) {
            profile_name.setText(pName);
        } else {
            profile_name.setText(getString(R.string.default_name));
        }
        // limit the profile name to 32 UTF-8 bytes
        profile_name.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = profile_name.getSelectionStart();
                selectionEnd = profile_name.getSelectionEnd();
                // Starts at 32, so if the encoding lookup fails, the check below passes and
                // nothing is trimmed.
                int value = 32;
                try {
                    value = temp.toString().getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Worked example: ten 3-byte characters plus two ASCII letters make 32 bytes and
                // are kept; one more letter gives 33, and the character before the cursor is
                // removed.
                if (value > 32) {
                    try {
                        // Removes the one character before the cursor, plus any selection. If the
                        // cursor is at position 0, the start is -1 and the exception is caught, so
                        // nothing is removed.
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        // setText notifies this watcher again, so a longer paste loses one
                        // character per pass until it fits in 32 bytes.
                        profile_name.setText(s);
                        profile_name.setSelection(tempSelection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        name = (EditText) findViewById(R.id.display_name);
        name.setText(Settings.getInstance().getDisplayName());
        // filter the display name and limit it to 32 UTF-8 bytes
        name.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The current field text is read rather than s. If the filter changed it, the
                // filtered text is written back and the cursor moves to the end.
                String editable = name.getText().toString();
                String str = Utils.StringFilter(editable.toString());
                if (!editable.equals(str)) {
                    name.setText(str);
                    name.setSelection(str.length());
                }
                // The byte check below measures the filtered string, not the raw input.
                temp = str;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = name.getSelectionStart();
                selectionEnd = name.getSelectionEnd();
                // Same 32-byte rule and fallback as for the profile name.
                int value = 32;
                try {
                    value = temp.toString().getBytes("UTF-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (value > 32) {
                    try {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        name.setText(s);
                        name.setSelection(tempSelection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        number = (EditText) findViewById(R.id.mobile_number);
        number.setText(Settings.getInstance().getPhoneNum());

        mButton = (Button) findViewById(R.id.manual_set_ok);
        mButton.setText(R.string.setting_person_continue);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manual_set_ok:
                String userName = name.getText().toString();
                Settings.getInstance().setDisplayName(userName);
                String userNumber = number.getText().toString();
                // Only the result of Settings.strip is saved as the phone number, both in Settings
                // and in RegisterInfo. The typed text is not saved.
                String phoneNumber = Settings.strip(userNumber);
                String profileName = profile_name.getText().toString();
                Settings.getInstance().setPhoneNum(phoneNumber);
                RegisterInfo info = Settings.getInstance().getInfo();
                // A RegisterInfo is created only when Settings holds none. Its id is set to -1,
                // and the same object is then filled in and stored again below.
                if (info == null) {
                    System.out.println("first enter app setCount");
                    info = new RegisterInfo();
                    Settings.getInstance().setInfo(info);
                    info.setId(-1);
                }
                if (info != null) {
                    // An empty profile field falls back to the name read from the database, which
                    // is null if no row was found.
                    if (TextUtils.isEmpty(profileName)) {
                        info.setmProfileName(pName);
                    } else {
                        info.setmProfileName(profileName);
                    }
                    info.setmDisplayName(userName);
                    info.setmMobileName(phoneNumber);
                    Settings.getInstance().setInfo(info);

                    // ManualSetPairing is started without the "id" extra; the data travels through
                    // Settings instead.
                    Intent mIntent = new Intent(ManualSetInfo.this, ManualSetPairing.class);
                    startActivity(mIntent);
                    Log.d("register", "ManualSetInfo() " + info);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the activity finishes, the class name of the host-found screen is stored under
        // "HAS_SETTING" through the inherited editor, and commit is called.
        editor.putString("HAS_SETTING", "ManualHaveFoundHost");
        Log.i("rk", "ManualBase->" + this.getLocalClassName());
        editor.commit();
    }
}
