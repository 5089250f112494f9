/*
 * Lets the user confirm registration over the mobile network for the profile given by the "id"
 * extra. Confirm opens SettingRegister with "From_Where" set to "ManualRegForMobile" and the same
 * id, so that screen can tell which wizard page sent it. Cancel and the system back key both end
 * in exitApp, which finishes the screen and stops the six background services. Unlike the Wi-Fi
 * screens, no IGCP call is made here.
 */
package com.obbefen.m51.wizard;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.NetWorkStatusListenerService;
import com.obbefen.ip3052.framework.service.NetworkListenerService;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.SettingRegister;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;

public class ManualRegForMobile extends ManualBase implements View.OnClickListener {
    private Button mOK;
    private Button mCancel;
    /**
     * Package-visible and -1 by default; it keeps that value when the intent carries no extras.
     */
    int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_mobile_network);
        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            id = bu.getInt("id", -1);
        }
        CallLogDataSource source = CallLogDataSource.getInstance(this);
        Cursor cursor = source.getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE_SHOW);
        // The cursor is closed whether or not it has a row.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow("name"));
            }
            cursor.close();
        }

        mOK = (Button) findViewById(R.id.setting_next);
        mOK.setText(R.string.confirm);
        mCancel = (Button) findViewById(R.id.setting_cancel);
        mCancel.setText(R.string.cancel);
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // The shared layout's back button is hidden on this wizard page.
        findViewById(R.id.setting_back).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel:
                exitApp();
                break;
            // Both extras are always put, so id is -1 here when none was received.
            case R.id.setting_next:
                Intent mIntent = new Intent(ManualRegForMobile.this, SettingRegister.class);
                mIntent.putExtra("From_Where", "ManualRegForMobile");
                mIntent.putExtra("id", id);
                startActivity(mIntent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished the activity; exitApp also stops the services.
        exitApp();
    }

    private void exitApp() {
        this.finish();
        stopService(new Intent(ManualRegForMobile.this, DomainService.class));
        stopService(new Intent(ManualRegForMobile.this, NetworkListenerService.class));
        stopService(new Intent(ManualRegForMobile.this, PhoneStateListenerService.class));
        stopService(new Intent(ManualRegForMobile.this, InterarrivalService.class));
        stopService(new Intent(ManualRegForMobile.this, NetWorkStatusListenerService.class));
        stopService(new Intent(ManualRegForMobile.this, IncomingCallService.class));
    }
}
