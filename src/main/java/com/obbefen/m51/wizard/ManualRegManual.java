/*
 * Manual registration page, shown when the Wi-Fi search found no host. It shows the connected SSID
 * and tells the call manager to stop the search with IGCPStop(0) as soon as it is created. Confirm
 * opens SettingRegister with "From_Where" set to "ManualRegManual" and the profile id from the
 * "id" extra. Cancel and back both run exitApp, which finishes the screen and stops the six
 * background services.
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
import com.obbefen.m51.setting.SettingRegister;

public class ManualRegManual extends ManualBase implements View.OnClickListener {

    private TextView mWifiSSID;
    private Button mOK;
    private Button mCancel;
    /**
     * Defaults to -1 and is overwritten only when the intent carries extras.
     */
    int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_manual);

        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            id = bu.getInt("id", -1);
        }

        mWifiSSID = (TextView) findViewById(R.id.wifi_ssid);

        // Runs after mWifiSSID is bound, because it writes the label.
        showSSID();

        mOK = (Button) findViewById(R.id.setting_next);
        mOK.setText(R.string.confirm);
        mCancel = (Button) findViewById(R.id.setting_cancel);
        mCancel.setText(R.string.cancel);
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        findViewById(R.id.setting_back).setVisibility(View.GONE);

        // Stop code 0 differs from the 1 used by ManualHaveFoundHost. It is sent on every creation
        // of this screen, including re-creation.
        TcCallManager.GetInstance().IGCPStop(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showSSID() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // With no connection info, the label keeps its layout text.
        if (info == null) {
            return;
        } else {
            String ssid = info.getSSID();
            String wifiTip = getString(R.string.wizard_wifi_device);
            mWifiSSID.setText(wifiTip + ssid);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitApp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel:
                exitApp();
                break;
            case R.id.setting_next:
                // "From_Where" names this class, so SettingRegister can tell it apart from the
                // mobile-network path.
                Intent mIntent = new Intent(ManualRegManual.this, SettingRegister.class);
                mIntent.putExtra("From_Where", "ManualRegManual");
                mIntent.putExtra("id", id);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    private void exitApp() {
        // finish comes first, and the services are then stopped one by one.
        this.finish();
        stopService(new Intent(ManualRegManual.this, DomainService.class));
        stopService(new Intent(ManualRegManual.this, NetworkListenerService.class));
        stopService(new Intent(ManualRegManual.this, PhoneStateListenerService.class));
        stopService(new Intent(ManualRegManual.this, InterarrivalService.class));
        stopService(new Intent(ManualRegManual.this, NetWorkStatusListenerService.class));
        stopService(new Intent(ManualRegManual.this, IncomingCallService.class));
    }

}
