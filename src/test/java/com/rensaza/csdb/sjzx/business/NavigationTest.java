/*
 * Drives the tab host's bottom radio buttons, its two popup menus and the back key, and checks
 * which tab activity each one shows, which drawable each button wears and how the app exits. Every
 * test starts from the inherited openTabHost and reads the tab now shown through showTab. Popups
 * start as separate activities, and AppHost.startNext picks them up in launch order. After dialog
 * button clicks the tests call idle() before they assert on finishing.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

	/**
	 * These arrays run in parallel by button position: BUTTONS[i] wears SELECTED[i] when picked
	 * and UNSELECTED[i] otherwise. Index 4 is the button that opens the more popup instead of a
	 * tab.
	 */
	private static final int[] BUTTONS = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
			R.id.radio_button3, R.id.radio_button4};
	private static final int[] SELECTED = {R.drawable.zxfb_2, R.drawable.jqdb_2, R.drawable.jindu_2,
			R.drawable.niandu_2, R.drawable.gdsj_2};
	private static final int[] UNSELECTED = {R.drawable.zxfb_1, R.drawable.jqdb_1, R.drawable.jindu_1,
			R.drawable.niandu_1, R.drawable.gdsj_1};

	/**
	 * Reads back the drawable resource the background was created from, through its shadow, so the
	 * result compares to R.drawable ids rather than to Drawable instances.
	 */
	private static int background(Activity host, int button) {
		return shadowOf(host.findViewById(button).getBackground()).getCreatedFromResId();
	}

	@Test
	public void bottomButtonsShowTheirTabsAndBackgrounds() {
		chooseDistricts(0);
		TabHostActivity host = openTabHost();
		Class<?>[] tabs = {QueryZxfbActivity.class, QueryJqdbActivity.class, QueryJdsjActivity.class,
				QueryNdsjActivity.class};
		// from the last tab back to the first, so that each button's former selection is reset
		for (int i = 3; i >= 0; i--) {
			host.findViewById(BUTTONS[i]).performClick();
			assertEquals(tabs[i], showTab(host).getClass());
			assertEquals(SELECTED[i], background(host, BUTTONS[i]));
			// i + 1 is at most 4, so the pass for i = 3 also checks that the more button stays
			// unselected when the fourth tab is picked.
			assertEquals(UNSELECTED[i + 1], background(host, BUTTONS[i + 1]));
		}
		// Button 4 starts MorePopupActivity instead of switching tab. Its background still turns
		// selected, while button 0, picked last in the loop, returns to unselected.
		host.findViewById(R.id.radio_button4).performClick();
		assertEquals(MorePopupActivity.class, AppHost.startNext().getClass());
		assertEquals(R.drawable.gdsj_2, background(host, R.id.radio_button4));
		assertEquals(R.drawable.zxfb_1, background(host, R.id.radio_button0));
	}

	@Test
	public void popupEntriesShowTheirTabs() {
		chooseDistricts(0);
		TabHostActivity host = openTabHost();
		int[] titleEntries = {R.id.zbsstv, R.id.wdsjtv, R.id.moretv};
		Class<?>[] titleTabs = {SearchActivity.class, QueryWdsjActivity.class, MoreActivity.class};
		for (int i = 0; i < titleEntries.length; i++) {
			// Each pass first returns to the first tab, because the popup is opened from the head
			// search button of that tab's page.
			host.findViewById(R.id.radio_button0).performClick();
			showTab(host).findViewById(R.id.sjqxHeadSearchBtn).performClick();
			Activity popup = AppHost.startNext();
			assertEquals(MainTitleRightActivity.class, popup.getClass());
			popup.findViewById(titleEntries[i]).performClick();
			assertEquals(titleTabs[i], showTab(host).getClass());
			// The popup finishes itself once an entry is picked, so each later pass gets a fresh
			// one from startNext.
			assertTrue(popup.isFinishing());
		}
		int[] moreEntries = {R.id.jqdbtv, R.id.jzsjtv, R.id.ssmltv};
		Class<?>[] moreTabs = {QueryGlActivity.class, QueryJzsjActivity.class, QuerySsmlActivity.class};
		for (int i = 0; i < moreEntries.length; i++) {
			host.findViewById(R.id.radio_button4).performClick();
			Activity popup = AppHost.startNext();
			assertEquals(MorePopupActivity.class, popup.getClass());
			// The jzsjtv entry must be visible in the more popup before any entry is clicked.
			assertEquals(View.VISIBLE, popup.findViewById(R.id.jzsjtv).getVisibility());
			popup.findViewById(moreEntries[i]).performClick();
			assertEquals(moreTabs[i], showTab(host).getClass());
			assertTrue(popup.isFinishing());
		}
	}

	@Test
	public void touchOutsideMorePopupClosesItAndMoreOpensItAgain() {
		TabHostActivity host = openTabHost();
		host.findViewById(R.id.radio_button4).performClick();
		Activity popup = AppHost.startNext();
		long now = SystemClock.uptimeMillis();
		// A down event at (5, 5) must finish the popup and leave the group with no checked button
		// (id -1). A second click on button 4 then counts as a new check and opens the popup
		// again.
		popup.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(popup.isFinishing());
		assertEquals(-1, ((RadioGroup) host.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
		host.findViewById(R.id.radio_button4).performClick();
		assertEquals(MorePopupActivity.class, AppHost.startNext().getClass());
	}

	@Test
	public void moreTabDescribesSoftwareAndFeedbackStartsEmail() {
		TabHostActivity host = openTabHost();
		((RadioGroup) host.findViewById(R.id.main_radio)).check(R.id.radio_button7);
		MoreActivity more = showTab(host);
		assertEquals(context().getString(R.string.software_desc_content),
				((TextView) more.findViewById(R.id.more_software_desc_content)).getText().toString());
		more.findViewById(R.id.feedbackTv).performClick();
		// The feedback click starts its mail intent through the application, whose shadow records
		// it for reading here.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertArrayEquals(context().getResources().getStringArray(R.array.emailReciver),
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(context().getString(R.string.emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backAsksAndOkClosesEveryScreen() {
		TabHostActivity host = openTabHost();
		Activity zxfb = showTab(host);
		((RadioGroup) host.findViewById(R.id.main_radio)).check(R.id.radio_button7);
		MoreActivity more = showTab(host);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// dispatchKeyEvent reports false for the back key, yet the key must raise the confirm-exit
		// dialog.
		assertFalse(more.dispatchKeyEvent(back));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.confirm_exit), shadowOf(ask).getMessage().toString());
		// The negative answer must leave both the host and the tab running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(host.isFinishing() || more.isFinishing());

		more.dispatchKeyEvent(back);
		// The positive answer must finish the host and every tab activity created so far,
		// including the first tab, which is no longer shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(host.isFinishing());
		assertTrue(zxfb.isFinishing());
		assertTrue(more.isFinishing());
	}
}
