package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import com.obbefen.m51.ipcamera.IpCameraWebView;
import com.obbefen.m51.ipcamera.Monitor_webcamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import host.Host;
import standin.Camera;
import standin.Engine;

/**
 * J25: a web camera (type 0) chosen in Contacts opens its page in the camera web view, which
 * answers the camera's HTTP authentication with the camera's user and password; GO loads a typed
 * address. (Robolectric's WebView loads nothing: the test fetches the page as the WebView would.)
 */
@RunWith(RobolectricTestRunner.class)
public class WebCameraTest {
	/** GETs the address, with basic authentication when user is not null; the status and the body. */
	static String[] get(String address, String user, String password) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		if (user != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}
		int status = c.getResponseCode();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String[] { String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8),
					c.getHeaderField("WWW-Authenticate") };
		}
	}

	@Test
	public void aWebCameraPageOpensWithTheCamerasLogin() throws IOException {
		MainActivity main = IpCameraTest.startWithCameras();
		Camera garden = Engine.get().doors().camera(3);

		IpCameraTest.chooseCamera(main, "Garden");
		assertTrue(Host.screen() instanceof Monitor_webcamActivity);
		IpCameraWebView web = Host.screen().findViewById(R.id.monitor_webcam);
		assertEquals(garden.url(), shadowOf(web).getLastLoadedUrl());

		// the camera asks who is there; the web view answers with the camera's user and password
		String[] first = get(garden.url(), null, null);
		assertEquals("401", first[0]);
		assertEquals("Basic realm=\"Garden\"", first[2]);
		String[] given = new String[2];
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				given[0] = user;
				given[1] = password;
			}
		}, "127.0.0.1", "Garden");
		String[] page = get(garden.url(), given[0], given[1]);
		assertEquals("200", page[0]);
		assertTrue(page[1], page[1].contains("<title>Garden</title>"));

		EditText address = Host.screen().findViewById(R.id.weburl);
		address.setText("127.0.0.1:" + garden.port());
		Host.screen().findViewById(R.id.btn_go).performClick();
		assertEquals("http://127.0.0.1:" + garden.port() + "/", shadowOf(web).getLastLoadedUrl());
	}
}
