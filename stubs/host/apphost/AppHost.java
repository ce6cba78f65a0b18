/*
 * Stand-in for the part of the Android host that Robolectric lacks. On a phone, TabHost's
 * LocalActivityManager starts each tab's activity as a child of TabHostActivity and shows its
 * window in the tab content; under Robolectric it records the tabs but starts no activity. AppHost
 * does that part, and starts the activities the app asks for (popups), for the start harness and
 * the tests. It does nothing else.
 */
package apphost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.rensaza.csdb.sjzx.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
	private AppHost() {
	}

	/** The tab activities started so far, by tab host and tab tag. */
	private static final Map<Activity, Map<String, ActivityController<? extends Activity>>> TABS = new HashMap<>();
	private static final Map<Activity, ActivityController<? extends Activity>> RESUMED = new HashMap<>();

	/**
	 * Starts (or resumes) the current tab's activity with the tab host activity as its parent and
	 * shows its window in the tab content, pausing the tab shown before, as LocalActivityManager
	 * does.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T showCurrentTab(Activity tabHostActivity) {
		TabHost tabHost = (TabHost) tabHostActivity.findViewById(R.id.slide_tabhost);
		// Robolectric's ShadowTabHost keeps the tabs (the real TabHost's fields stay empty)
		TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
		String tag = spec.getTag();
		Intent intent = shadowOf(spec).getContentAsIntent();

		Map<String, ActivityController<? extends Activity>> tabs =
				TABS.computeIfAbsent(tabHostActivity, k -> new HashMap<>());
		ActivityController<? extends Activity> shown = RESUMED.get(tabHostActivity);
		ActivityController<? extends Activity> controller = tabs.get(tag);
		if (shown != null && shown != controller) {
			shown.pause();
		}
		if (controller == null) {
			controller = Robolectric.buildActivity(activityClass(intent), intent).create();
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", tabHostActivity);
			shadowOf(controller.get()).setParent(tabHostActivity); // ShadowActivity answers getParent()
			controller.start().postCreate(null).resume();
			tabs.put(tag, controller);
		} else if (shown != controller) {
			controller.resume();
		}
		RESUMED.put(tabHostActivity, controller);

		ViewGroup content = tabHost.getTabContentView();
		View window = controller.get().getWindow().getDecorView();
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.GONE);
		}
		if (window.getParent() == null) {
			content.addView(window, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		window.setVisibility(View.VISIBLE);
		idle();
		return (T) controller.get();
	}

	/** Starts the activity the app asked for last (a popup, the tab host), or null if none. */
	public static Activity startNext() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		idle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time runs out; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
