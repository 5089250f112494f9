package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J43: once registered, the keep-alive alarm sends a keep-alive every 25 s and the re-register alarm renews the
 * registration 10 s before it expires, and again after each renewal. While the line is down the keep-alives stop;
 * the next re-register alarm configures the account again, which registers once the gateway takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
	private static long count(String command) {
		return Engine.get().commands.stream().filter(command::equals).count();
	}

	@Test
	public void alarmsKeepTheLineAliveAndRegistered() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 6000));
		int answered = Engine.get().keepAlives();
		Host.later(60 * 1000);
		assertTrue(Host.waitFor(() -> Engine.get().keepAlives() >= answered + 2, 2000));
		assertEquals(0, count("SendRegister 0"));

		Host.later(110 * 1000); // 170 s: the registration (180 s) is renewed 10 s before it expires
		assertTrue(Host.waitFor(() -> count("SendRegister 0") == 1, 2000));
		Host.later(170 * 1000);
		assertTrue(Host.waitFor(() -> count("SendRegister 0") == 2 && TcServiceCallback.lineStatus == 1, 2000));

		Engine.get().gateway.set("account.201", "changed|Alice");
		Host.later(170 * 1000);
		assertTrue(Host.waitFor(() -> TcServiceCallback.lineStatus == 0, 2000));
		long sent = count("SendKeepAlive 0");
		Host.later(100 * 1000);
		assertEquals(sent, count("SendKeepAlive 0"));

		Engine.get().gateway.set("account.201", "1234|Alice");
		Host.later(70 * 1000);
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 3000));
		assertEquals(3, count("SendRegister 0"));
		Host.later(25 * 1000);
		assertTrue(count("SendKeepAlive 0") > sent);
	}
}
