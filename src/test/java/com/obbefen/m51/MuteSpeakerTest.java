package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
}
