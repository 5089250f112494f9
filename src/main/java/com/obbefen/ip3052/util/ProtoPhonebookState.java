/*
 * Tracks whether the SIP, protocol and phonebook steps are done, plus a flag for a user-started
 * pairing, in one lazily created instance. getAllState is true only when all three step flags are
 * true.
 */
package com.obbefen.ip3052.util;

import android.util.Log;

public class ProtoPhonebookState {
    private boolean sipState;
    private boolean protoState;
    private boolean phonebookState;
    private static ProtoPhonebookState instatnce;
    /**
     * Static, yet written through an instance method and read through a static one; neither reset
     * method clears it.
     */
    private static boolean hasPhonebook;
    private boolean userClickParing;

    public boolean isSipState() {
        return sipState;
    }

    public void setSipState(boolean sipState) {
        this.sipState = sipState;
    }

    public boolean isProtoState() {
        return protoState;
    }

    public void setProtoState(boolean protoState) {
        this.protoState = protoState;
    }

    public boolean isPhonebookState() {
        return phonebookState;
    }

    public void setPhonebookState(boolean phonebookState) {
        this.phonebookState = phonebookState;
    }

    private ProtoPhonebookState(boolean sipState , boolean protoState , boolean phonebookState , boolean userClickParing){
        this.sipState = sipState;
        this.protoState = protoState;
        this.phonebookState = phonebookState;
        this.userClickParing = userClickParing;
    }

    /**
     * Not synchronized; the first call creates the instance with every flag false.
     */
    public static ProtoPhonebookState getInstatnce() {
        if(null == instatnce ){
            instatnce = new ProtoPhonebookState(false,false,false , false);
        }
        return instatnce;
    }
    
    public static boolean hasGetPhonebook() {
		return hasPhonebook;
	}
    
    public void setPhonebook(boolean t) {
    	hasPhonebook = t;
    }

    /**
     * Logs each flag before combining them, so a false result shows which step is missing.
     */
    public boolean getAllState(){
        Log.i("rk_tst","isSipState:"+isSipState());
        Log.i("rk_tst","isProtoState:"+isProtoState());
        Log.i("rk_tst","isPhonebookState:"+isPhonebookState());
        return sipState&&protoState&&phonebookState;
    }
    /**
     * Unlike resetProtocalSipPhonebookState, this also clears the pairing flag.
     */
    public void resetAllData(){
        sipState = false;
        protoState = false;
        phonebookState = false;
        userClickParing = false;
    }

    public void resetProtocalSipPhonebookState(){
        sipState = false;
        protoState = false;
        phonebookState = false;
    }
    public boolean isUserClickParing() {
		return userClickParing;
	}
    public void setUserClickParing(boolean userClickParing) {
		this.userClickParing = userClickParing;
	}
}
