/*
 * Opens a gateway camera from Contacts, watches its pictures arrive, pans it with a drag and sees
 * it go offline. chooseCamera goes through the chooser dialog's list, and picture reads back
 * whatever the image view shows. touch sends raw motion events so the screen's own touch handling
 * decides the pan. The camera records each move it receives, and Doors switches its power.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.ipcamera.WanscamTcpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import host.Host;
import standin.Camera;
import standin.Engine;

/**
 * J24: the cameras' entry in Contacts offers the gateway's cameras; the chosen one shows its live
 * pictures, a drag on them pans the camera; when the camera goes offline the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpCameraTest {
	/** Opens the camera chooser from Contacts and taps the camera of that name. */
	static void chooseCamera(MainActivity main, String name) {
		// The name must be one of the chooser's items, because the loop stops only on a match.
		ContactsActivity contacts = (ContactsActivity) main.getCurrentActivity();
		ContactsTest.tap(contacts.findViewById(R.id.contacts_list), "IP cameras");
		ListView cameras = DoorPhoneCallTest.find(Host.dialog().getWindow().getDecorView(), ListView.class);
		int p = 0;
		while (!cameras.getAdapter().getItem(p).equals(name)) {
			p++;
		}
		cameras.performItemClick(cameras.getAdapter().getView(p, null, cameras), p, p);
		Host.pump();
	}

	/**
	 * Returns only once three display names and at least one contact are known, waiting up to 6 s.
	 */
	static MainActivity startWithCameras() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.mDisplayName.size() == 3
				&& TcServiceCallback.tmpContacts.size() > 0, 6000));
		return main;
	}

	/**
	 * While the view shows no bitmap this returns null, which lets waitFor keep polling.
	 */
	private static Bitmap picture(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private static void touch(ImageView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is made with meta state 0 and recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void chooseACameraSeeItsPicturesPanItAndSeeItGoOffline() {
		MainActivity main = startWithCameras();
		Camera hall = Engine.get().doors().camera(1);

		chooseCamera(main, "Hall");
		assertTrue(Host.screen() instanceof WanscamTcpActivity);
		assertTrue(Host.texts(), Host.texts().contains("Connecting to the camera"));
		ImageView view = Host.screen().findViewById(R.id.ImageView);
		assertTrue(Host.waitFor(() -> picture(view) != null && Host.dialog() == null, 5000));
		assertEquals(Camera.WIDTH, picture(view).getWidth());
		assertEquals(Camera.HEIGHT, picture(view).getHeight());

		// a drag to the right, further than a sixth of the screen's width, pans; lifting stops it
		touch(view, MotionEvent.ACTION_DOWN, 20, 100);
		// The finger moves width/6 + 20 pixels from x = 20. With a width of 720 that is 140
		// pixels, more than the 120 of a sixth.
		touch(view, MotionEvent.ACTION_MOVE, 40 + ObbefenApp.width / 6, 100);
		touch(view, MotionEvent.ACTION_UP, 40 + ObbefenApp.width / 6, 100);
		assertTrue(Host.waitFor(() -> hall.moves.size() == 3, 3000));
		// The drag gives one pan move, and lifting the finger adds the two stop commands after it.
		assertEquals(Arrays.asList("P_LEFT", "P_PATROL_STOP", "T_PATROL_STOP"), hall.moves);

		// Powering off camera 1, the Hall camera, must make the screen report it offline within 3
		// s.
		Engine.get().doors().power(1, false);
		assertTrue(Host.waitFor(() -> Host.texts().contains("The camera is offline"), 3000));
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
	}
}
