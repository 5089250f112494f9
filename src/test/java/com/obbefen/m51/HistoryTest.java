package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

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
}
