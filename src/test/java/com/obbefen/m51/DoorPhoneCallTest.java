/*
 * Runs a door-phone call from ringing to door opening. Before start, a ring tone is stored in
 * PREF_SETTING. Every MediaPlayer the app creates is captured through Robolectric's create
 * listener, and the picture each door screen draws is read back from a shadowed SurfaceView and
 * matched to the engine's door picture colour. Four calls follow in order: refuse, answer, open
 * with no password, and open with a password. Before each next callIn the test waits for
 * MainActivity to return. Results come from the engine's command log, door state, picture viewer
 * counts and the call log.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.odp.Monitor_odp_Activity;
import com.obbefen.m51.odp.OdpIncomingActivity;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.DeviceShadows;
import host.Host;
import standin.DoorPicture;
import standin.Doors;
import standin.Engine;

/**
 * J22: a door phone calls: the door-phone screen rings with the ring tone chosen in the settings and
 * shows the door phone's live picture; refuse (a missed call); answer (the monitor screen goes on showing it); open
 * the door, and where the door phone asks for a password, open it through the password dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorPhoneCallTest {
	/**
	 * Filled by the ShadowMediaPlayer create listener; a copy-on-write list lets ringing() stream
	 * over it while players are still being added.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	/**
	 * True only if a captured player is in the STARTED state with a data source equal to the tone,
	 * converted with DataSource.toDataSource as Robolectric keys it; a stopped player no longer
	 * counts.
	 */
	private boolean ringing(Uri tone) {
		return players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED
				&& shadowOf(p).getDataSource().equals(DataSource.toDataSource(Host.app(), tone)));
	}

	/** The door phone's picture shows on the screen's picture view. */
	static boolean showsPicture(Activity screen, int viewId, DoorPicture door) {
		// The view's shadow is a RealSurfaceView, whose surface() bitmap and posted() count are
		// read here.
		DeviceShadows.RealSurfaceView surface = Shadow.extract(screen.findViewById(viewId));
		Bitmap b = surface.surface();
		// No post yet, no bitmap, or a width under 10 means nothing usable was drawn; the width
		// check also keeps the sample at (5,5) inside the bitmap.
		if (surface.posted() == 0 || b == null || b.getWidth() < 10) {
			return false;
		}
		int p = b.getPixel(5, 5);
		// Compares the low, middle and high colour bytes (shifts 0, 8 and 16) with the door
		// picture's colour, each within 24, and ignores alpha; for example 0x336699 against
		// 0x3A6699 differs by 7 in the high byte and passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((p >> shift & 0xff) - (door.colour() >> shift & 0xff)) > 24) {
				return false;
			}
		}
		return true;
	}

	/** The first view of that class in the tree. */
	static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first, checking children in index order, so the first match in tree order is
		// returned, or null if there is none.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void doorPhoneRingsWithItsPictureRefuseAnswerAndOpen() {
		// Registered before start so that the player for the ring tone is captured when the door
		// phone calls.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		// The tone is a raw resource Uri; ringing() compares the players' sources with this same
		// Uri.
		Uri tone = Uri.parse("android.resource://" + Host.app().getPackageName() + "/" + R.raw.call_waiting_tone);
		// commit() writes synchronously, so the chosen tone is already stored when MainActivity
		// starts.
		Host.app().getSharedPreferences("PREF_SETTING", 0).edit().putString("RING_TONE_ICM", tone.toString()).commit();
		MainActivity main = Host.start();
		// The door calls below are placed only after the callback has an mODPNumber.
		assertTrue(Host.waitFor(() -> TcServiceCallback.getInstance().mODPNumber != null, 6000));
		Doors doors = Engine.get().doors();

		Engine.get().callIn("8001");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof OdpIncomingActivity, 3000));
		assertTrue(Host.texts(), Host.texts().contains("Front door"));
		assertTrue(ringing(tone));
		assertTrue(Host.waitFor(() -> showsPicture(Host.screen(), R.id.camera, doors.picture(1)), 5000));
		Host.screen().findViewById(R.id.refuse).performClick();
		// Waiting for the viewer count to drop to 0 checks that leaving the screen released the
		// picture.
		assertTrue(Host.waitFor(() -> Host.screen() == main && doors.picture(1).viewers() == 0, 3000));
		assertTrue(Engine.get().commands.contains("RejectCall"));
		assertFalse(ringing(tone));
		CallLog missed = CallLogDataSource.getInstance(main).getCallLog(0);
		assertEquals("8001", missed.getPhoneNumber());
		// The refused door call is logged with type 2, the missed-call case named in the class
		// comment.
		assertEquals(2, missed.getLogType());

		Engine.get().callIn("8001");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof OdpIncomingActivity, 3000));
		Host.screen().findViewById(R.id.answer).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof Monitor_odp_Activity, 3000));
		assertTrue(Engine.get().commands.contains("AcceptCall"));
		assertTrue(Host.texts(), Host.texts().contains("Front door"));
		assertTrue(Host.waitFor(() -> showsPicture(Host.screen(), R.id.monitor_odpview, doors.picture(1)), 5000));
		assertEquals(1, doors.picture(1).viewers());
		// Letting 1200 ms pass before ending makes the logged duration at least 1000, as asserted
		// below.
		Host.pass(1200);
		Host.screen().findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main && doors.picture(1).viewers() == 0, 3000));
		CallLog answered = CallLogDataSource.getInstance(main).getCallLog(0);
		assertEquals("8001", answered.getPhoneNumber());
		assertTrue("duration " + answered.getDuration(), answered.getDuration() >= 1000);

		Engine.get().callIn("8001");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof OdpIncomingActivity, 3000));
		Host.screen().findViewById(R.id.open).performClick();
		assertTrue(Host.waitFor(() -> doors.isOpen(1) && Host.screen() == main, 3000));
		// A door with no password sends OpenDoor with the text null in the password's place.
		assertTrue(Engine.get().commands.contains("OpenDoor 8001 null"));

		Engine.get().callIn("8002");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof OdpIncomingActivity, 3000));
		assertTrue(Host.texts(), Host.texts().contains("Back gate"));
		Host.screen().findViewById(R.id.open).performClick();
		AlertDialog password = (AlertDialog) Host.dialog();
		assertTrue(Host.texts(), Host.texts().contains("Door password"));
		find(password.getWindow().getDecorView(), EditText.class).setText("4321");
		// The password is sent with the negative button; as DoorErrorsTest shows, the positive
		// button cancels and sends nothing.
		password.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> doors.isOpen(2) && Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("OpenDoor 8002 4321"));
	}
}
