/*
 * Host support for running the app under Robolectric, not app code. Robolectric's own shadows
 * replace TabActivity, TabHost and TabHost.TabSpec with simplified fakes in which no tab ever
 * starts its activity, and the real LocalActivityManager fails inside ActivityThread. The three
 * shadows below have no @Implementation methods, so the real TabActivity, TabHost and TabSpec
 * run; TabActivityManager stands in for what LocalActivityManager does with ActivityThread.
 * Robolectric's finish() only marks the activity itself; ChildActivity hands a tab activity's
 * finish() to its parent, as Activity.finish() does on a phone (RealActivityGroup keeps the
 * shadows of TabActivity's superclasses in one line). They are listed under shadows=
 * in robolectric.properties.
 */
package de.brasatia.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public final class TabHostSupport {
	private TabHostSupport() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/** The real ActivityGroup; its shadow must extend ChildActivity, as TabActivity's does. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected void finish() {
			if (activity.getParent() != null) {
				activity.getParent().finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}
}
