package com.obbefen.m51.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.obbefen.config.ObbefenLog;

import java.io.IOException;

/**
 * A looping ringtone over MediaPlayer. The sound comes either from a descriptor given to open()
 * or from the Uri given to the constructor, which is opened on the first play(). Once stopped the
 * player is released; a later play() opens it again.
 */
public class MyRingTone {
	private static final String TAG = "MyRingTone";

	private final Context mContext;
	private Uri mUri;
	private AssetFileDescriptor mAssetFileDescriptor;
	private MediaPlayer mAudio;
	private int mStreamType = AudioManager.STREAM_RING;

	public MyRingTone(Context context) {
		mContext = context;
	}

	public MyRingTone(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
	}

	/**
	 * Takes effect the next time the player is opened, so call it before open() or play().
	 */
	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	/**
	 * Prepares the player from the descriptor; a bad descriptor throws here.
	 */
	public void open(AssetFileDescriptor fd) throws IOException {
		mAssetFileDescriptor = fd;
		openMediaPlayer();
	}

	private void openMediaPlayer() throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			if (mAssetFileDescriptor != null) {
				player.setDataSource(mAssetFileDescriptor.getFileDescriptor(),
						mAssetFileDescriptor.getStartOffset(),
						mAssetFileDescriptor.getLength());
			} else if (mUri != null) {
				player.setDataSource(mContext, mUri);
			} else {
				throw new IOException("No data source");
			}
			player.setAudioStreamType(mStreamType);
			player.setLooping(true);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			player.release();
			throw e;
		}
		if (mAudio != null) {
			mAudio.release();
		}
		mAudio = player;
	}

	/**
	 * Failures are logged and leave the tone silent.
	 */
	public void play() {
		try {
			if (mAudio == null) {
				openMediaPlayer();
			}
			mAudio.start();
		} catch (Exception e) {
			ObbefenLog.Log_e(TAG, "play failed " + e);
			if (mAudio != null) {
				mAudio.release();
				mAudio = null;
			}
		}
	}

	public void stop() {
		if (mAudio != null) {
			mAudio.stop();
			mAudio.release();
			mAudio = null;
		}
	}

	public boolean isPlaying() {
		return mAudio != null && mAudio.isPlaying();
	}
}
