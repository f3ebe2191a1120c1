/*
 * Host support for running the app under Robolectric, not app code: stands in for the part of
 * LocalActivityManager that needs ActivityThread. Each tab's activity is built through
 * Robolectric's ActivityController with the tab host activity as its parent (the tabs call
 * getParent()), and is resumed and paused as the real manager in single mode does: only the
 * current tab is resumed, and switching back to a tab resumes it again.
 */
package de.brasatia.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class TabActivityManager {
	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
	private final Set<ActivityController<? extends Activity>> started = new HashSet<>();
	private ActivityController<? extends Activity> current;
	private boolean hostResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = tabs.get(id);
		if (controller == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			controller = Phone.build(intent);
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			Shadows.shadowOf(controller.get()).setParent(parent);
			controller.get().getWindow().setContainer(parent.getWindow());
			controller.create();
			tabs.put(id, controller);
		}
		if (controller != current) {
			if (current != null && hostResumed) {
				current.pause();
			}
			current = controller;
			if (hostResumed) {
				resume(controller);
			}
		}
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
		hostResumed = true;
		if (current != null) {
			resume(current);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && hostResumed) {
			current.pause();
		}
		hostResumed = false;
	}

	private void resume(ActivityController<? extends Activity> controller) {
		if (started.add(controller)) {
			controller.start().postCreate(null);
		}
		controller.resume();
	}
}
