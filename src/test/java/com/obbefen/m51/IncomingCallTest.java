/*
 * Plays two incoming calls from 202. Refusing the first must stop the ring, send RejectCall and
 * log a missed row. Answering the second must open the in-call screen with Bob's name and number.
 * Ringing is detected through the media players that ShadowMediaPlayer reports as they are
 * created.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import standin.Engine;

/**
 * J7: a call from extension 202 rings on the incoming screen (IncomingCallService opens it);
 * refusing it stops the ring and writes a missed row; answering the next one opens the in-call
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	/**
	 * A CopyOnWriteArrayList can be streamed by ringing() even while the create listener is adding
	 * to it.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	private boolean ringing() {
		// Only a player that is started and looping counts as ringing, so a sound played once does
		// not.
		return players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && p.isLooping());
	}

	@Test
	public void refuseLogsMissedAndAnswerConnects() {
		// The listener is set before the app starts, so every player the app creates is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));

		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		assertTrue(Host.texts(), Host.texts().contains("Bob") && Host.texts().contains("202"));
		assertTrue(ringing());
		Host.screen().findViewById(R.id.refuse).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertFalse(ringing());
		assertTrue(Engine.get().commands.contains("RejectCall"));
		CallLog missed = CallLogDataSource.getInstance(main).getCallLog(0);
		assertEquals("202", missed.getPhoneNumber());
		assertEquals("Bob", missed.getPhoneName());
		// Log type 2 is written for the refused call, while HangUpTest sees 0 for an outgoing one.
		assertEquals(2, missed.getLogType());

		// The same extension calls again after the refusal.
		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		Host.screen().findViewById(R.id.answer).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		assertTrue(Engine.get().commands.contains("AcceptCall"));
		assertEquals("202", ((TextView) Host.screen().findViewById(R.id.phone_number)).getText().toString());
		assertEquals("Bob", ((TextView) Host.screen().findViewById(R.id.name)).getText().toString());
	}
}
