package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import standin.Engine;

/**
 * The launcher: starts the app from its launcher icon under Robolectric, its host, with the
 * stand-in engine and gateway, lets it run, then prints the texts on the screen and writes a
 * screenshot (target/screen.png). Run it with the README's start command. Options (-D):
 * account=EXT:PASSWORD (the account saved on an earlier run; "none" for a first start),
 * network=wifi|mobile|none, seconds=N (how long the app runs, 4 by default), callIn=EXT (once the
 * app has registered, extension EXT of the gateway calls the phone).
 * What the app prints on its own goes to target/app.log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		PrintStream out = System.out;
		new File("target").mkdirs();
		PrintStream log = new PrintStream(new FileOutputStream("target/app.log"), true);
		System.setOut(log);
		System.setErr(log);
		String network = System.getProperty("network", "wifi");
		Host.network(network.equals("wifi"), network.equals("mobile"));
		String account = System.getProperty("account", "201:1234");
		if (!account.equals("none")) {
			String[] a = account.split(":", 2);
			Host.savedAccount(a[0], a.length > 1 ? a[1] : "");
		}
		Host.start();
		String callIn = System.getProperty("callIn");
		if (callIn != null && Host.waitFor(() -> Engine.get().registered(), 5000)) {
			Engine.get().callIn(callIn);
		}
		Host.pass(Long.parseLong(System.getProperty("seconds", "4")) * 1000);
		File png = new File("target/screen.png");
		Host.screenshot(png);
		out.println("== screen: " + Host.screen().getClass().getSimpleName()
				+ (Engine.get().registered() ? ", registered as " + Engine.get().registeredAccount() : ", not registered"));
		out.print(Host.texts());
		out.println("== screenshot: " + png.getPath());
	}
}
