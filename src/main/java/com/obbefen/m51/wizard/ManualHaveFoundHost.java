/*
 * Shows which Wi-Fi network the phone is on and asks the user to confirm it. Confirm opens
 * ManualSetInfo and passes on the profile id this screen was started with. Cancel and the system
 * back key both go through exitApp. exitApp finishes the screen, sends IGCPStop(1) to the
 * TcCallManager singleton, and stops six background services. The id arrives as the "id" intent
 * extra, and the same extra name is used on the outgoing intent.
 */
package com.obbefen.m51.wizard;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.NetWorkStatusListenerService;
import com.obbefen.ip3052.framework.service.NetworkListenerService;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;

public class ManualHaveFoundHost extends ManualBase implements View.OnClickListener {
    private Button mOK;
    private Button mCancel;
    private TextView mText;
    /**
     * Stays -1 when the launching intent has no extras, and is forwarded to ManualSetInfo as it
     * is.
     */
    private int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_found_host);

        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            id = bu.getInt("id", -1);
        }

        mOK = (Button) findViewById(R.id.setting_next);
        mOK.setText(R.string.confirm);
        mCancel = (Button) findViewById(R.id.setting_cancel);
        mCancel.setText(R.string.cancel);
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mText = (TextView) findViewById(R.id.textView3);
        // Must run after mText is bound, because showSSID writes into it.
        showSSID();
        // The layout's back button is hidden, so the only ways off this screen are confirm, cancel
        // or the system back key.
        findViewById(R.id.setting_back).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; exitApp adds the IGCPStop call and
        // the service shutdown.
        exitApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel:
                exitApp();
                break;
            case R.id.setting_next:
                // Confirm leaves this activity running underneath ManualSetInfo, so pressing back
                // there returns here.
                Intent mIntent = new Intent(ManualHaveFoundHost.this, ManualSetInfo.class);
                mIntent.putExtra("id", id);
                startActivity(mIntent);
                break;
            default:
                break;
        }

    }

    private void showSSID() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // When no connection info is available, the label keeps the text from its layout.
        if (info == null) {
            return;
        } else {
            String ssid = info.getSSID();
            String wifiTip = getString(R.string.wizard_wifi_device);
            mText.setText(wifiTip + ssid);
        }
    }

    private void exitApp() {
        this.finish();
        // Here the stop code is 1; ManualRegManual sends IGCPStop(0) when it opens.
        TcCallManager.GetInstance().IGCPStop(1);
        stopService(new Intent(ManualHaveFoundHost.this, DomainService.class));
        stopService(new Intent(ManualHaveFoundHost.this, NetworkListenerService.class));
        stopService(new Intent(ManualHaveFoundHost.this, PhoneStateListenerService.class));
        stopService(new Intent(ManualHaveFoundHost.this, InterarrivalService.class));
        stopService(new Intent(ManualHaveFoundHost.this, NetWorkStatusListenerService.class));
        stopService(new Intent(ManualHaveFoundHost.this, IncomingCallService.class));
    }
}
