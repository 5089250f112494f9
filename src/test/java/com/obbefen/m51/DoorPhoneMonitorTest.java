/*
 * Drives one call to the front door phone from the Contacts list and uses every control on the
 * monitor screen. Each step is checked against the commands the Engine records, the picture and
 * open state that Doors reports, and what Host shows. The controls are used in a fixed order. The
 * photo and keypad checks need the call still up, and open door comes last because it also ends
 * the call and returns to the main screen.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.odp.Monitor_odp_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import host.Host;
import standin.DoorPicture;
import standin.Doors;
import standin.Engine;

/**
 * J23: calling a door phone from Contacts goes through the dialling screen to the monitor screen
 * with its live picture; mute, speaker, keypad and take photo work there, and open door opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorPhoneMonitorTest {
	@Test
	public void callADoorPhoneFromContactsAndUseTheMonitor() throws IOException {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// The test taps only after the service callback holds a door-phone number and at least one
		// contact, waiting up to 6 s.
		assertTrue(Host.waitFor(() -> TcServiceCallback.getInstance().mODPNumber != null
				&& TcServiceCallback.tmpContacts.size() > 0, 6000));
		Doors doors = Engine.get().doors();
		ContactsActivity contacts = (ContactsActivity) main.getCurrentActivity();
		ListView list = contacts.findViewById(R.id.contacts_list);

		ContactsTest.tap(list, "Front door");
		assertTrue(Host.screen() instanceof DialingActivity);
		// The dialling screen is already up when the click returns, with MakeCall to 8001 sent.
		// The monitor screen replaces it only later, so the next check waits up to 3 s.
		assertTrue(Engine.get().commands.contains("MakeCall 8001"));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof Monitor_odp_Activity, 3000));
		Monitor_odp_Activity monitor = (Monitor_odp_Activity) Host.screen();
		assertTrue(Host.texts(), Host.texts().contains("Front door"));
		// The monitor view must show door 1's current picture, checked by
		// DoorPhoneCallTest.showsPicture, within 5 s.
		assertTrue(Host.waitFor(() -> DoorPhoneCallTest.showsPicture(monitor, R.id.monitor_odpview, doors.picture(1)), 5000));

		monitor.findViewById(R.id.mute).performClick();
		// The pump runs posted work so the mute command is recorded before the check.
		Host.pump();
		assertTrue(Engine.get().commands.contains("MuteMIC 1"));
		monitor.findViewById(R.id.speaker).performClick();
		// No pump follows this click, so the speakerphone must be on by the time performClick
		// returns.
		assertTrue(((AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		File photos = new File(Environment.getExternalStorageDirectory(), "odp");
		monitor.findViewById(R.id.takephoto).performClick();
		// Exactly one file must be in the odp folder, so it has to hold nothing before the photo
		// is taken.
		File[] taken = photos.listFiles();
		assertEquals(1, taken.length);
		byte[] jpeg = Files.readAllBytes(taken[0].toPath());
		// Decoding the bytes proves the file is a readable image, and its size must equal the door
		// picture's.
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertNotNull(photo);
		assertEquals(DoorPicture.WIDTH, photo.getWidth());
		assertEquals(DoorPicture.HEIGHT, photo.getHeight());

		monitor.findViewById(R.id.keypad).performClick();
		Host.pump();
		assertTrue(Host.screen() instanceof Incall_keypads);
		// Back on the keypad returns to the very same monitor instance, not a new one.
		Host.screen().onBackPressed();
		assertTrue(Host.waitFor(() -> Host.screen() == monitor, 3000));

		monitor.findViewById(R.id.open).performClick();
		assertTrue(Host.waitFor(() -> doors.isOpen(1) && Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("OpenDoor 8001 null"));
		assertTrue(Engine.get().commands.contains("EndCall"));
		// Once the call has ended, nothing may still be watching door 1's picture.
		assertTrue(Host.waitFor(() -> doors.picture(1).viewers() == 0, 3000));
	}
}
