/*
 * Each empty shadow extends the matching Robolectric base shadow. That keeps generic activity and
 * view-group behaviour while leaving out the tab-specific fakes.
 */
package com.solvario.chinesehln;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes are fakes that never create a tab's activity. These
 * empty ones let the framework's code run (robolectric.properties lists them).
 */
public class RealTabs {
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	/**
	 * TabSpec is not a view or activity, so its shadow extends nothing.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** At sdk 35 LocalActivityManager asks this, which has no sandbox here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false makes LocalActivityManager treat every tab intent as an ordinary
			// activity intent, so the tab activities start normally.
			return false;
		}
	}
}
