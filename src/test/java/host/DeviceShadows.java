package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Where Robolectric's own shadows fake what a phone does for real, these let the phone's own
 * behaviour run (named in robolectric.properties).
 */
public final class DeviceShadows {
	private DeviceShadows() {
	}

	/** A tab's activity has its TabActivity as parent (Activity.getParent()), as on a phone. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/**
		 * showDialog(id, args) builds the dialog with onCreateDialog(id, args) and prepares it with
		 * onPrepareDialog(id, dialog, args) on every show, as on a phone.
		 */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			Dialog d = dialogs.get(id);
			if (d == null) {
				d = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				if (d != null) {
					dialogs.put(id, d);
				}
			}
			if (d != null) {
				ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
						ClassParameter.from(Dialog.class, d), ClassParameter.from(Bundle.class, args));
			}
			return super.showDialog(id, args);
		}
	}

	/** ActivityGroup.getCurrentActivity() returns the tab's activity, as on a phone. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	/** TabActivity.getTabHost() returns the TabHost of the layout, as on a phone. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** TabHost runs its real code: tabs, indicators and tab activities. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** TabHost.TabSpec keeps its real indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * A tab's activity is started inside its TabActivity (LocalActivityManager), not by the SDK
	 * sandbox, which Robolectric's ActivityThread has no system context to ask.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A phone always reports DHCP information (zeros while it has none). */
	@Implements(WifiManager.class)
	public static class DeviceWifiManager extends ShadowWifiManager {
		@Implementation
		@Override
		protected DhcpInfo getDhcpInfo() {
			DhcpInfo info = super.getDhcpInfo();
			return info != null ? info : new DhcpInfo();
		}
	}

	/**
	 * A SurfaceView gets its surface once it is attached to a window (surfaceCreated), and
	 * lockCanvas draws on that surface, as on a phone. The surface is a bitmap of the view's size.
	 */
	@Implements(SurfaceView.class)
	public static class RealSurfaceView extends ShadowView implements SurfaceHolder {
		private final Set<SurfaceHolder.Callback> callbacks = new CopyOnWriteArraySet<>();
		private Bitmap surface;
		private int posted;

		@Implementation
		protected SurfaceHolder getHolder() {
			return this;
		}

		@Implementation
		protected void onAttachedToWindow() {
			for (SurfaceHolder.Callback c : callbacks) {
				c.surfaceCreated(this);
			}
		}

		/** The screen shows the surface where the view is (a phone composes it with the window). */
		@Implementation
		protected void dispatchDraw(Canvas canvas) {
			Bitmap b = surface();
			if (b != null) {
				canvas.drawBitmap(b, 0, 0, null);
			}
		}

		/** What the surface shows. */
		public synchronized Bitmap surface() {
			return surface;
		}

		/** How many times a drawing was posted to the surface. */
		public synchronized int posted() {
			return posted;
		}

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(SurfaceHolder.Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			int w = Math.max(realView.getWidth(), 1);
			int h = Math.max(realView.getHeight(), 1);
			if (surface == null || surface.getWidth() != w || surface.getHeight() != h) {
				surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(surface);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}

	/** AudioManager.setParameters takes a last "key=value" pair without a closing ';', as on a phone. */
	@Implements(AudioManager.class)
	public static class DeviceAudioManager extends ShadowAudioManager {
		@Implementation
		@Override
		protected void setParameters(String keyValuePairs) {
			super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
		}
	}
}
