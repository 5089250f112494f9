package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * J20: the History tab lists the calls (type icon, name, number, date), newest first; its context
 * menu deletes one entry or all of them.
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

	@Test
	public void listsCallsAndDeletesOneThenAll() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		// The calls as the app logs them when they end (CallLogDataSource); the call screens that write
		// them come with the calls issue.
		CallLogDataSource log = CallLogDataSource.getInstance(main);
		long now = System.currentTimeMillis();
		log.addCallLog("202", CallLog.LOG_OUTGOING, now - 3600000, 65, "Bob", 0, 0);
		log.addCallLog("0911000201", CallLog.LOG_INCOMING, now - 1800000, 30, "", 1, 0);
		log.addCallLog("0999123456", CallLog.LOG_MISSED, now - 60000, 0, "", -1, 0);

		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		Host.pump();
		CallLogActivity history = (CallLogActivity) main.getCurrentActivity();
		ListView list = history.findViewById(R.id.call_log);
		String texts = Host.texts();
		CallLog missed = log.getCallLog(0);
		assertTrue(texts, texts.contains("Unknown\n0999123456\n" + missed.getTimeLong() + " " + missed.getTimeShort()
				+ "\nAlice Chen\n0911000201\n"));
		assertTrue(texts, texts.contains("\nBob\n202\n"));
		assertEquals(R.drawable.ic_call_log_unanswered, typeIcon(list.getChildAt(0)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.contact_ex).getVisibility());
		assertEquals(R.drawable.ic_call_log_incoming, typeIcon(list.getChildAt(1)));
		assertEquals(R.drawable.ic_call_log_outgoing, typeIcon(list.getChildAt(2)));
		// Tapping a row calls back through DialingActivity (the calls issue): to be tested once it runs.

		contextMenu(list.getChildAt(1), 0);
		assertEquals(2, list.getCount());
		texts = Host.texts();
		assertTrue(texts, texts.contains("0999123456") && texts.contains("\n202\n") && !texts.contains("0911000201"));

		contextMenu(list.getChildAt(0), 1);
		assertEquals(0, list.getCount());
		assertTrue(Host.texts().contains(main.getString(R.string.no_history)));
	}
}
