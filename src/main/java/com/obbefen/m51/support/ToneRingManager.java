/*
 * Plays looping tones through two independent MediaPlayers: mp1 for raw resources
 * (createMedia(int), playTone(), stopTone1()) and mp2 for Uris (createMedia(), playTone(Uri),
 * stopTone()). Each player must be created before its play call, since play does nothing while the
 * field is null. Each stop call releases and nulls its player, so the next play needs a new
 * create. The play and stop methods are synchronized on the instance; the create methods are not.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.ObbefenApp;

public class ToneRingManager {
	private MediaPlayer mp1, mp2;
	
	private int mStreamType = AudioManager.STREAM_RING;
	/**
	 * Nothing in this class changes it, so both play methods always loop.
	 */
	private boolean mIsLoop = true;
	private static ToneRingManager mRing = new ToneRingManager();
	/**
	 * Runs while the static instance is built at class load, so ObbefenApp must already have an app
	 * instance then.
	 */
	private AudioManager mAudioManager = (AudioManager) ObbefenApp.getAppInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	
	
	public void createMedia() {
		if (mp2 != null) {
			mp2.release();
			mp2 = null;
		}
		// The new player is idle; playTone(Uri) sets its data source later.
		mp2 = new MediaPlayer();
		mp2.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
	        @Override  
	        public boolean onError(MediaPlayer mp, int what, int extra) {  
	            if(mp!= null){  
	                mp.reset();  
	                mp.release();  
	                  
	            }  
	            return false;  
	        }  
	    }); 
	}
	
	public void createMedia(int resid) {
		if (mp1 != null) {
			mp1.reset();
			mp1.release();
			mp1 = null;
		}
		if (mp1 == null) {
			try {
				// MediaPlayer.create returns an already prepared player, or null on failure. A
				// null result makes setOnErrorListener throw; the catch logs it and leaves mp1
				// null, so playTone() then does nothing.
				mp1 = MediaPlayer.create(ObbefenApp.getAppInstance().getApplicationContext(), resid);
				mp1.setOnErrorListener(new MediaPlayer.OnErrorListener() {  
			        @Override  
			        public boolean onError(MediaPlayer mp, int what, int extra) {  
			            if(mp!= null){  
			                mp.reset();  
			                mp.release();  
			                  
			            }  
			            return false;  
			        }  
			    }); 
			} catch (Exception e) { 
				e.printStackTrace();
				}
		}	
	}
	
	public synchronized void playTone() {
		ObbefenLog.Log(getClass().toString(), "playTone()");
		try {
			if (mp1 != null) {
				if (mIsLoop)
				{
				 mp1.setLooping(true);
				 mp1.start();
				}
			}
		} catch (Exception e) {
			 if(mp1!= null){  
		            mp1.reset();  
		            mp1.release();  
		            mp1 = null;  
		        }  
		        e.printStackTrace();  
		}	
	}
	
	public synchronized void playTone(Uri toneURL) {
		try {
			ObbefenLog.Log(getClass().toString(), "playTone tonePath =" + toneURL);
			if (mp2 != null) {
				// setDataSource needs a fresh player. A second call without createMedia() in
				// between throws, and the catch below releases mp2.
				mp2.setDataSource(ObbefenApp.getAppInstance(), toneURL);
				// Uses the voice-call stream rather than mStreamType.
				mp2.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				mp2.prepare();
				
			}
			if (mp2 != null) {
				if (mIsLoop)
				{
				 mp2.setLooping(true);
				 mp2.start();
				}
			}
			
		} catch (Exception e) { 
		        // After a failure mp2 is released and nulled, so createMedia() must run again
		        // before another play.
		        if(mp2!= null){  
		            mp2.reset();  
		            mp2.release();  
		            mp2 = null;  
		        }  
		        e.printStackTrace();  
		}

	}
	
	public synchronized void stopTone() {
		if (mp2 != null) {
			try {
				// stop() runs only while playing, but reset and release run either way. Nulling
				// the field makes repeated stop calls do nothing.
				if (mp2.isPlaying()) {
					mp2.stop();
				}
				mp2.reset();
				mp2.release();
				mp2 = null;							
			} catch (Exception e) {
				e.printStackTrace();
				// Release is still tried when stop or reset throws, so the player is not left
				// held.
				mp2.release();
				mp2 = null;
			}
		}	
	}
	
	public synchronized void stopTone1() {
		if (mp1 != null) {
			try {
				if (mp1.isPlaying()) {
					mp1.stop();
				}
				mp1.reset();
				mp1.release();
				mp1 = null;							
			} catch (Exception e) {
				e.printStackTrace();
				mp1.release();
				mp1 = null;
			}
		}	
		
	}
}
