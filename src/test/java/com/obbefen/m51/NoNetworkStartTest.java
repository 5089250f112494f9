/*
 * Starts the app with no network and no saved account. It expects a blocking network_failed_title
 * dialog that cannot be cancelled and no running services. Confirming the dialog must finish the
 * main activity without the engine ever receiving "Start".
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J1: with neither network nor a saved login, the app blocks with its dialog and ends. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkStartTest {
	@Test
	public void withoutNetworkOrSavedLoginTheBlockingDialogShowsAndConfirmEnds() {
		Host.network(false, false);
		MainActivity main = Host.start();
		AlertDialog dialog = (AlertDialog) Host.dialog();
		assertNotNull(dialog);
		assertEquals(main.getString(R.string.network_failed_title), shadowOf(dialog).getTitle());
		// Not cancelable, so back or an outside tap cannot dismiss it; only the positive button
		// ends it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(Host.services.isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
		assertTrue(main.isFinishing());
		// Finishing from the dialog must happen before the engine is started; a "Start" entry
		// would mean start-up went on behind the dialog.
		assertFalse(Engine.get().commands.contains("Start"));
	}
}
