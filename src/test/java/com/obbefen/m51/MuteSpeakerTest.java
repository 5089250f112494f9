package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import com.obbefen.ip3052.util.Utils;

import host.Host;
import standin.Engine;

/** J9: mute switches the microphone off in the media engine and back; speaker turns the speakerphone on and off. */
@RunWith(RobolectricTestRunner.class)
public class MuteSpeakerTest {
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String lastMute() {
		List<String> c = Engine.get().commands;
		for (int i = c.size() - 1; i >= 0; i--) {
			if (c.get(i).startsWith("MuteMIC ")) {
				return c.get(i);
			}
		}
		return null;
	}

	/** Ends the call a case left up: the call screen is singleInstance, so the next case would get it back. */
	@After
	public void endCall() {
		if (Host.screen() instanceof InCallActivity) {
			Host.screen().findViewById(R.id.end).performClick();
			assertTrue(Host.waitFor(() -> !(Host.screen() instanceof InCallActivity), 3000));
		}
	}

	@Test
	public void muteAndSpeakerToggle() {
		InCallActivity call = OutgoingCallTest.connected("202");
		View mute = call.findViewById(R.id.mute);
		View speaker = call.findViewById(R.id.speaker);
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);

		mute.performClick();
		Host.pump();
		assertEquals("MuteMIC 1", lastMute());
		assertEquals(R.drawable.incall_bg_pressed, background(mute));
		mute.performClick();
		Host.pump();
		assertEquals("MuteMIC 0", lastMute());
		assertEquals(R.drawable.incall_bg, background(mute));

		assertFalse(audio.isSpeakerphoneOn());
		speaker.performClick();
		Host.pump();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.incall_bg_pressed, background(speaker));
		speaker.performClick();
		Host.pump();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.incall_bg, background(speaker));
	}

	/**
	 * A paired Bluetooth headset (set to connect automatically) is on and the speaker off when a
	 * call is answered: a second later the call's audio goes to the headset (SCO on) and the call
	 * stream is not left muted.
	 */
	@Test
	public void headsetCallIsHeardOverSco() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
		Parcel p = Parcel.obtain();
		p.writeInt(0x200404); // audio service, wearable headset
		p.setDataPosition(0);
		shadowOf(headset).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
		p.recycle();
		shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
		Settings.Secure.putInt(Host.app().getContentResolver(),
				Utils.getBluetoothHeadsetPriorityKey(headset.getAddress()), 1000);

		InCallActivity call = OutgoingCallTest.connected("202");
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		Host.later(1500);
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(audio.isBluetoothScoOn());
		assertFalse("call stream left muted", audio.isStreamMute(AudioManager.STREAM_VOICE_CALL));
	}
}
