package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J18 and J20 while not registered (the gateway refuses the account): the phone's contacts still
 * show, and neither a contact nor a History row places a call; the status strip says why.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineContactsTest {
	@Test
	public void contactsAndHistoryPlaceNoCallWhileNotRegistered() {
		Host.network(true, false);
		Host.savedAccount("201", "wrong");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.lineStatus == 0, 3000));
		String refused = main.getString(R.string.is_in_call_1);

		ListView contacts = main.getCurrentActivity().findViewById(R.id.contacts_list);
		assertEquals(4, contacts.getCount());
		ContactsTest.tap(contacts, "Alice Chen");
		assertEquals(main, Host.screen());
		assertTrue(Host.messages.contains(refused));

		Host.messages.clear();
		// a call as the app logged it on an earlier run (CallLogDataSource)
		CallLogDataSource.getInstance(main).addCallLog("202", CallLog.LOG_OUTGOING, System.currentTimeMillis(), 65,
				"Bob", 0, 0);
		main.getTabHost().getTabWidget().getChildAt(2).performClick();
		Host.pump();
		ListView history = main.getCurrentActivity().findViewById(R.id.call_log);
		history.getChildAt(0).performClick();
		Host.pump();
		assertEquals(main, Host.screen());
		assertTrue(Host.messages.contains(refused));
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("MakeCall")));
	}
}
