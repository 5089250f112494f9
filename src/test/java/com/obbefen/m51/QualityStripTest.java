package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.widget.VoiceRateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;
import standin.Engine;

/**
 * J17: during a call the status strip shows the voice quality the media engine reports to
 * InterarrivalService (Bob's link: received packets every 100 ms, three bars; sent every 30 ms, five
 * bars). A protocol error (calling Bob again, who is busy with this call) shows its message in red
 * instead, and the call screen comes back; the bars return once the message has gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QualityStripTest {
	private static VoiceRateView strip(View v) {
		if (v instanceof VoiceRateView) {
			return (VoiceRateView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				VoiceRateView s = strip(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	private static Bitmap draw(Activity screen) {
		VoiceRateView v = strip(screen.getWindow().getDecorView());
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** How many of the five bars of a row (0 received, 1 sent) are lit (not white or grey), as VoiceRateView draws them. */
	private static int bars(Bitmap b, int row) {
		int h = b.getHeight();
		int width = b.getWidth() * 2 / 3 / 6 - 10;
		int y = row == 0 ? h / 6 + h / 12 : h * 4 / 6 + h / 12;
		int lit = 0;
		for (int i = 0; i < 5; i++) {
			int x = h + 10 + i * (width + 10) + width / 2;
			if (b.getPixel(x, y) != Color.WHITE && b.getPixel(x, y) != Color.GRAY) {
				lit++;
			}
		}
		return lit;
	}

	private static boolean hasRed(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == Color.RED) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void barsShowTheLinkAndAnErrorShowsInRed() {
		InCallActivity call = OutgoingCallTest.connected("202");
		assertTrue(Host.waitFor(() -> bars(draw(call), 0) == 3 && bars(draw(call), 1) == 5, 5000));

		call.findViewById(R.id.flash).performClick();
		TcServiceCallback cb = TcServiceCallback.getInstance();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof MainActivity && cb.mCurrentCallState == 5, 3000));
		OutgoingCallTest.dial((DialerActivity) ((MainActivity) Host.screen()).getCurrentActivity(), "202");
		String busy = call.getString(R.string.error_code_486);
		assertTrue(Host.waitFor(() -> Host.messages.contains(busy), 3000));
		assertEquals(busy, ErrorCodeSubject.getInstance().getMessage());
		assertTrue(hasRed(draw(Host.screen())));
		assertTrue(Host.waitFor(() -> Host.screen() == call, 3000));
		assertEquals(5, cb.mCurrentCallState);

		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> cb.mCurrentCallState == 2, 3000));
		Host.later(3000);
		assertTrue(Host.waitFor(() -> bars(draw(call), 0) == 3 && !hasRed(draw(call)), 5000));
	}
}
