package com.obbefen.m51.support;

import android.content.Context;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

/**
 * SIP state listener class
 * 
 * Integrates listeners for login/registration and extension changes.
 *
 */
public class SipStateListener implements TcServiceCallback.IPhoneNumberListener, TcServiceCallback.ILoginListener {
    /**
     * A listener interface for events of a SIP state listener class.
     */
    public static interface SipStateChangeListener {
        /**
         * Tells the caller that the app has logged in.
         */
        public void loggedIn();

        /**
         * Tells the caller that the app has logged out.
         */
        public void loggedOut();

        /**
         * Retrieved the extension number.
         * 
         * @param extension The extension number.
         */
        public void extensionRetrieved(String extension);
    }

    /**
     * Never null-checked, so a null listener makes every callback throw.
     */
    private SipStateChangeListener listener;

    /**
     * Constructor.
     * 
     * @param listener The listener that will receive the SIP state events
     */
    public SipStateListener(SipStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers itself to the SIP events.
     * 
     * @param context Not used
     */
    public void register(Context context) {
        TcServiceCallback.addRegListener(this);
        // Added as a reg listener but set as the login listener.
        TcServiceCallback.setLoginListener(this);
    }

    /**
     * Unregisters itself from receiveing SIP events.
     */
    public void unregister() {
        // Only the reg listener is removed; the login listener set in register() stays in place.
        TcServiceCallback.delRegListener(this);
    }

    /* (non-Javadoc)
     * @see com.obbefen.ip3052.framework.service.TcServiceCallback.ILoginListener#onLoginState(int, int)
     */
    @Override
    public void onLoginState(int loginState, int ReasonCode) {
        // Any state other than 1 is reported as logged out, and ReasonCode is ignored.
        if (loginState == 1) {
            listener.loggedIn();
        } else {
            listener.loggedOut();
        }
        Log.e("SipStateListener", "--- onLoginState: " + loginState + ", listener=" + listener + ", hash=" + hashCode());
    }

    /* (non-Javadoc)
     * @see com.obbefen.ip3052.framework.service.TcServiceCallback.IPhoneNumberListener#onPhoneNumberChange()
     */
    @Override
    public void onPhoneNumberChange() {
        // The extension is read from Settings when the callback runs, not taken from the event.
        listener.extensionRetrieved(Settings.getInstance().getExtension());
        Log.e("SipStateListener", "onPhoneNumberChange, extension=" + Settings.getInstance().getExtension());
    }
}
