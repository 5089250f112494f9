package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.m51.ipcamera.WanscamTcpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * Cameras that can't be watched: the chooser shows an offline camera grey and does nothing for it;
 * a camera the gateway still lists but that doesn't answer gives up after 15 s with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraErrorsTest {
	private static int colour(ListView list, int position) {
		TextView row = list.getAdapter().getView(position, null, list).findViewById(R.id.ip_camera_list_item_textview);
		return row.getCurrentTextColor();
	}

	@Test
	public void offlineAndUnreachableCameras() {
		MainActivity main = IpCameraTest.startWithCameras();
		ContactsActivity contacts = (ContactsActivity) main.getCurrentActivity();
		ContactsTest.tap(contacts.findViewById(R.id.contacts_list), "IP cameras");
		ListView cameras = DoorPhoneCallTest.find(Host.dialog().getWindow().getDecorView(), ListView.class);
		assertEquals(Color.GREEN, colour(cameras, 0));
		assertEquals(Color.GRAY, colour(cameras, 1));
		assertEquals(Color.BLACK, colour(cameras, 2));
		IpCameraTest.chooseCamera(main, "Garage");
		assertNull(Host.dialog());
		assertEquals(main, Host.screen());

		// the Hall camera stops answering before the gateway notices
		Engine.get().doors().camera(1).off();
		IpCameraTest.chooseCamera(main, "Hall");
		assertTrue(Host.screen() instanceof WanscamTcpActivity);
		Host.pass(500);
		Host.later(15000);
		assertEquals(main, Host.screen());
		assertEquals("Cannot connect to the camera", ShadowToast.getTextOfLatestToast());
	}
}
