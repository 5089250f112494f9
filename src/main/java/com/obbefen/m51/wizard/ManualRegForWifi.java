/*
 * Searches the Wi-Fi network for a host and routes the wizard by the outcome. onCreate shows the
 * current SSID, starts the search with IGCPStart, and schedules message 1 for ten seconds later.
 * onStart registers this activity for found-host callbacks, and onStop removes it. A callback
 * posts message 2, which opens ManualHaveFoundHost. If message 1 arrives first, ManualRegManual
 * opens instead. Either way the screen finishes, and the profile id from the "id" extra goes to
 * the next screen.
 */
package com.obbefen.m51.wizard;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.NetWorkStatusListenerService;
import com.obbefen.ip3052.framework.service.NetworkListenerService;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;

public class ManualRegForWifi extends ManualBase implements TcServiceCallback.IHaveFoundIG {
    private TextView mTextView;
    private TextView tstText;
    /**
     * Set to false once a host is reported, so a timeout message handled later does not also open
     * the manual screen.
     */
    private boolean notFound = true;
    private Handler mHandler;
    int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bu = getIntent().getExtras();
        if (bu != null) {
            id = bu.getInt("id", -1);
        }
        Log.i("rkt", "Reg For wifi, get id:" + id);

        setContentView(R.layout.wizard_wifi_network);
        mTextView = (TextView) findViewById(R.id.wifi_ssid);
        showSSID();

        tstText = (TextView) findViewById(R.id.textView4);
        tstText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // This no-argument Handler is bound to the looper of the thread running onCreate.
        // handleMessage therefore runs there, whichever thread calls onHaveFoundIG.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("rk_tst", "ManualRegForWifi handlMessage");
                // Message 1 is the ten-second timeout, and it acts only if no host was reported
                // before it is handled.
                if (msg.what == 1 && notFound) {
                    startManualRegister();
                    finish();
                }
                // Message 2 comes from onHaveFoundIG. It is handled even after a timeout, but by
                // then finish has usually destroyed the activity, and onDestroy has cleared the
                // queue.
                if (msg.what == 2) {
                    notFound = false;
                    Intent mIntent = new Intent(ManualRegForWifi.this, ManualHaveFoundHost.class);
                    mIntent.putExtra("id", id);
                    startActivity(mIntent);
                    finish();
                }
                super.handleMessage(msg);
            }
        };
        
        try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        // Discovery starts only after mHandler exists, so a fast callback can already post to it.
        // The listener itself is added later, in onStart.
        TcCallManager.GetInstance().IGCPStart(2, this.getString(R.string.app_version));

        // fall back to manual registration if no host is found within 10 seconds
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        mHandler.sendMessageDelayed(msg, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping every queued message stops a pending timeout from opening ManualRegManual after
        // this screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Callbacks reach this activity only between onStart and onStop. A host reported while the
        // screen is stopped is not seen, and the timeout still fires.
        TcServiceCallback.addFoundIGListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TcServiceCallback.dellFoundIGListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back stops the services but makes no IGCPStop call, unlike exitApp on the other wizard
        // screens.
        this.finish();
        stopService(new Intent(ManualRegForWifi.this, DomainService.class));
        stopService(new Intent(ManualRegForWifi.this, NetworkListenerService.class));
        stopService(new Intent(ManualRegForWifi.this, PhoneStateListenerService.class));
        stopService(new Intent(ManualRegForWifi.this, InterarrivalService.class));
        stopService(new Intent(ManualRegForWifi.this, NetWorkStatusListenerService.class));
        stopService(new Intent(ManualRegForWifi.this, IncomingCallService.class));
    }

    private void showSSID() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return;
        } else {
            String ssid = info.getSSID();
            String wifiTip = getString(R.string.wizard_wifi_device);
            mTextView.setText(wifiTip + ssid);
        }
    }

    private void startManualRegister() {
        Intent mIntent = new Intent(ManualRegForWifi.this, ManualRegManual.class);
        mIntent.putExtra("id", id);
        startActivity(mIntent);
    }

    @Override
    public void onHaveFoundIG(int result) {
        // The result value is only logged; any call counts as a found host.
        Log.i("rk_tst", "ManualRegForWifi, onHaveFoundIG,result:" + result);
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }
}
