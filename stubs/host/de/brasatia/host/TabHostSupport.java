/*
 * Host support for running the app under Robolectric, not app code. Robolectric's own shadows
 * replace TabActivity, TabHost and TabHost.TabSpec with simplified fakes in which no tab ever
 * starts its activity, and the real LocalActivityManager fails inside ActivityThread. The three
 * shadows below have no @Implementation methods, so the real TabActivity, TabHost and TabSpec
 * run; TabActivityManager stands in for what LocalActivityManager does with ActivityThread.
 * They are listed under shadows= in robolectric.properties.
 */
package de.brasatia.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

public final class TabHostSupport {
	private TabHostSupport() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
