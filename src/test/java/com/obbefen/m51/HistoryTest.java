package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.setting.Ui;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J20: the History tab lists the calls made and missed (type icon, name, number, date), newest
 * first; a tap calls the row's number back; its context menu deletes one entry or all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	static int typeIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.contact_call_type)).getDrawable()).getCreatedFromResId();
	}

	/** Long-presses the row and chooses the context menu's item at this index. */
	static void contextMenu(View row, int item) {
		assertTrue(row.performLongClick());
		ListView menu = ((AlertDialog) Host.dialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		Host.pump();
	}

	/**
	 * The next case starts the app anew, as after a reinstall: this one's services stop
	 * (IncomingCallService hands the engine's call states to the service running), the host forgets
	 * its services and screens, and the app's database closes (the next opens the new app's).
	 */
	@After
	public void stopTheApp() {
		Host.services.values().forEach(c -> c.destroy());
		Host.services.clear();
		Host.activities.clear();
		if (CallLogDataSource.getDs() != null) {
			CallLogDataSource.getDs().close();
		}
	}

	/** Main screen → the History tab: its list of calls. */
	static ListView history(MainActivity main) {
		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		Host.pump();
		return main.getCurrentActivity().findViewById(R.id.call_log);
	}

	static String date(View row) {
		return ((TextView) row.findViewById(R.id.date_2)).getText().toString();
	}

	@Test
	public void listsCallsCallsBackAndDeletesOneThenAll() {
		// an answered call to Bob, then Carol's call refused
		InCallActivity call = OutgoingCallTest.connected("202");
		MainActivity main = Host.screen(MainActivity.class);
		call.findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		Engine.get().callIn("203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		Host.screen().findViewById(R.id.refuse).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));

		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		Host.pump();
		CallLogActivity history = (CallLogActivity) main.getCurrentActivity();
		ListView list = history.findViewById(R.id.call_log);
		String texts = Host.texts();
		CallLog missed = CallLogDataSource.getInstance(main).getCallLog(0);
		assertTrue(texts, texts.contains("Carol\n203\n" + missed.getTimeLong() + " " + missed.getTimeShort()
				+ "\nDefault\nBob\n202\n"));
		assertEquals(R.drawable.ic_call_log_unanswered, typeIcon(list.getChildAt(0)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.contact_ex).getVisibility());
		assertEquals(R.drawable.ic_call_log_outgoing, typeIcon(list.getChildAt(1)));

		list.getChildAt(0).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof DialingActivity && Host.texts().contains("203"), 3000));
		assertTrue(Engine.get().commands.contains("MakeCall 203"));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		Host.screen().findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main && list.getCount() == 3, 3000));
		assertEquals(R.drawable.ic_call_log_outgoing, typeIcon(list.getChildAt(0)));

		contextMenu(list.getChildAt(1), 0);
		assertEquals(2, list.getCount());
		assertEquals(R.drawable.ic_call_log_outgoing, typeIcon(list.getChildAt(0)));
		assertEquals(R.drawable.ic_call_log_outgoing, typeIcon(list.getChildAt(1)));

		contextMenu(list.getChildAt(0), 1);
		assertEquals(0, list.getCount());
		assertTrue(Host.texts().contains(main.getString(R.string.no_history)));
	}

	/**
	 * Two pages in the history, to everyone and to page group 600: the user taps the first, cancels
	 * the confirmation, taps the second and starts it; group 600 is paged, not everyone.
	 */
	@Test
	public void theBroadcastDialogPagesTheEntryTappedLast() {
		MainActivity main = Ui.startRegistered();
		// the gateway's page number, as it hands it to the app (gainVmPageNumber)
		Settings.setStringValue(Settings.PAGE, "600");
		CallLogDataSource calls = CallLogDataSource.getInstance(main);
		long now = System.currentTimeMillis();
		calls.addCallLog("allpage", CallLog.LOG_OUTGOING, now - 60000, 20, "Broadcast", -1, 0);
		calls.addCallLog("600", CallLog.LOG_OUTGOING, now, 20, "Page group", -1, 0);
		ListView list = history(main);
		String confirm = main.getString(R.string.broadcast_confirm);

		list.getChildAt(1).performClick();
		Host.pump();
		assertTrue(Host.texts(), Host.texts().contains(confirm));
		Host.dialog().findViewById(R.id.broadcast_cancel).performClick();
		Host.pump();
		assertNull(Host.dialog());

		list.getChildAt(0).performClick();
		Host.pump();
		assertTrue(Host.texts(), Host.texts().contains(confirm));
		int sent = Engine.get().commands.size();
		Host.dialog().findViewById(R.id.broadcast_start).performClick();
		Supplier<List<String>> made = () -> Engine.get().commands.stream().skip(sent)
				.filter(c -> c.startsWith("MakeCall")).collect(Collectors.toList());
		assertTrue(Host.waitFor(() -> !made.get().isEmpty(), 3000));
		assertEquals(List.of("MakeCall 600"), made.get());
	}

	/**
	 * With the phone's clock on 24 hours, a call at 00:05 reads AM 12:05 in the History tab and one
	 * at 12:05 reads PM 12:05.
	 */
	@Test
	public void midnightReadsAmAndNoonPmOnA24HourClock() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		android.provider.Settings.System.putString(Host.app().getContentResolver(),
				android.provider.Settings.System.TIME_12_24, "24");
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 5);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		Calendar noon = (Calendar) midnight.clone();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		CallLogDataSource calls = CallLogDataSource.getInstance(Host.app());
		CallLog night = calls.addCallLog("202", CallLog.LOG_OUTGOING, midnight.getTimeInMillis(), 30, "Bob", 0, 0);
		calls.addCallLog("203", CallLog.LOG_INCOMING, noon.getTimeInMillis(), 30, "Carol", 0, 0);
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 5000));

		ListView list = history(main);
		assertEquals(2, list.getCount());
		assertEquals(night.getTimeLong() + " PM 12:05", date(list.getChildAt(0)));
		assertEquals(night.getTimeLong() + " AM 12:05", date(list.getChildAt(1)));
	}

	/**
	 * Carol called the phone on its 202 profile; on the profile in use (201) the user refuses Bob's
	 * call, the 100th in its history. Back on the 202 profile, the History tab lists Carol's earlier
	 * call, which the full 201 history left alone; she calls again, and it lists both.
	 */
	@Test
	public void aFullHistoryLeavesTheOtherProfilesCalls() {
		Host.network(true, false);
		CallLogDataSource calls = CallLogDataSource.getInstance(Host.app());
		Host.savedAccount("202", "2345");
		int other = (int) calls.getProfileActivite();
		long now = System.currentTimeMillis();
		calls.addCallLog("203", CallLog.LOG_INCOMING, now - 200 * 60000, 30, "Carol", 0, 0);
		Host.savedAccount("201", "1234");
		for (int i = 99; i > 0; i--) {
			calls.addCallLog("202", CallLog.LOG_OUTGOING, now - i * 60000, 30, "Bob", 0, 0);
		}
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 5000));
		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		Host.screen().findViewById(R.id.refuse).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertEquals(100, history(main).getCount());

		// Settings → Profiles → the 202 profile → Start
		Ui.openProfiles(main);
		ListView profiles = Host.screen().findViewById(R.id.list_profile);
		for (int i = 0; i < profiles.getChildCount(); i++) {
			if (Integer.valueOf(other).equals(profiles.getChildAt(i).getTag())) {
				profiles.performItemClick(profiles.getChildAt(i), i, profiles.getItemIdAtPosition(i));
			}
		}
		Host.pump();
		assertTrue(Host.texts(), Host.dialog() instanceof AlertDialog);
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.waitFor(() -> "202".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1 && Host.screen() == main, 8000));
		assertEquals(1, history(main).getCount());

		Engine.get().callIn("203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		Host.screen().findViewById(R.id.refuse).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		// her refused call, and the one from before
		ListView list = history(main);
		assertEquals(Host.texts(), 2, list.getCount());
		assertEquals(R.drawable.ic_call_log_unanswered, typeIcon(list.getChildAt(0)));
		assertEquals(R.drawable.ic_call_log_incoming, typeIcon(list.getChildAt(1)));
		assertEquals("203", ((TextView) list.getChildAt(1).findViewById(R.id.number)).getText().toString());
	}
}
