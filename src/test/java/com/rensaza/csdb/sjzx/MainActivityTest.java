/*
 * Checks the welcome screen: on creation it stores theme icon names in shared preferences, then it
 * opens TabHostActivity and finishes, either once three seconds pass on the main looper or at once
 * when the skip text drawn on its logo view is tapped.
 */
package com.rensaza.csdb.sjzx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.rensaza.csdb.sjzx.business.TabHostActivity;
import com.rensaza.csdb.sjzx.utils.LogoImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

	@Test
	public void welcomeStoresIconNamesThenOpensTabHostAfterThreeSeconds() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity welcome = controller.get();
		// The preferences named by zt_icon_sp map a theme name to its icon name; the gsgy pair is
		// the one checked.
		SharedPreferences icons = context().getSharedPreferences(
				context().getString(R.string.zt_icon_sp), Context.MODE_PRIVATE);
		assertEquals(context().getString(R.string.zt_gsgy_icon),
				icons.getString(context().getString(R.string.zt_gsgy_mc), null));

		// Idling 2900 ms and then 200 more brackets the three-second delay: the activity is still
		// open at 2900 and gone at 3100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(welcome.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The intent the welcome activity started must name the tab host as its component.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void tapOnSkipTextOpensTabHostAtOnce() {
		MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
		LogoImageView logo = (LogoImageView) welcome.findViewById(R.id.welcome_imageView);
		// The private field rect holds the skip text's bounds, read by reflection so the tap lands
		// at their centre.
		RectF skipText = ReflectionHelpers.getField(logo, "rect");
		float x = skipText.centerX();
		float y = skipText.centerY();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make the tap; no looper idling follows, so the switch
		// happens without waiting out the delay.
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(TabHostActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
