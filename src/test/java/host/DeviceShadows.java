package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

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

		/** showDialog(id, args) builds the dialog with onCreateDialog(id, args), as on a phone. */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			if (!dialogs.containsKey(id)) {
				Dialog d = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				if (d != null) {
					dialogs.put(id, d);
				}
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
