/*
 * Checks the district panel, opened from the title bar of the first tab, and the arrows beside the
 * title. Chosen districts and the current one are read back from MySharedPreferences as
 * comma-separated indexes. Each change of current district is confirmed by waiting for a zxfb/
 * request carrying that district's region id. openPanel drags the bar to open the panel, tap finds
 * a district button by the name stored at that index, and waitForZxfb waits until dialog, list and
 * last request agree.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The title bar and the district panel. */
public class SjqxglTest extends AppTestBase {

	private MySharedPreferences sp() {
		return new MySharedPreferences(context());
	}

	/** Drags down on the title bar, which opens the district panel. */
	private void openPanel(Activity page) {
		View bar = page.findViewById(R.id.myRelativeLayout);
		long t = SystemClock.uptimeMillis();
		// Down at y 5, then move and up at y 80, make a downward drag of 75 pixels on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 80, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 80, 0));
		idle();
		assertNotNull("panel open", page.findViewById(R.id.sjqxgl_content));
	}

	/** Taps the district of that index in the open panel. */
	private void tap(Activity page, int district) {
		// Buttons are matched by their text against the stored names, so a district's index in the
		// tests is its position in getSjqxArr.
		String name = sp().getSjqxArr()[district];
		ViewGroup table = (ViewGroup) page.findViewById(R.id.sjqxglTableLayout);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (((Button) row.getChildAt(c)).getText().toString().equals(name)) {
					row.getChildAt(c).performClick();
					idle();
					return;
				}
			}
		}
		// Reaching this point means no button in any row carries that name.
		throw new AssertionError("no district " + name);
	}

	private int zxfbRequests() {
		return (int) server.requests().stream().filter(p -> p.startsWith("zxfb/")).count();
	}

	/** Waits until the latest releases list was fetched for that district and is shown. */
	private void waitForZxfb(QueryZxfbActivity tab, int district) {
		String path = "zxfb/" + regionId(district);
		// All three conditions must hold together: no dialog showing, six rows listed, and the
		// last request being this district's path. The row count alone can't tell which district
		// the list belongs to.
		waitFor(path, () -> !ShadowDialog.getLatestDialog().isShowing() && ZxfbTest.rows(tab).size() == 6
				&& server.requests().get(server.requests().size() - 1).equals(path));
	}

	@Test
	public void districtsChosenInThePanelBecomeCurrentAndTheArrowsSwitch() {
		setNetworkConnected(true);
		QueryZxfbActivity tab = showTab(openTabHost());
		// Region list requests are counted before the panel opens, so later fetches can be
		// measured as a difference.
		int regionLists = (int) server.requests().stream().filter(p -> p.equals("regions")).count();
		openPanel(tab);
		// no region ids yet: the panel fetches them by itself
		waitFor("region ids", () -> sp().getRegionIds() != null);
		// The first two stored ids must equal regionId for indexes 0 and 1.
		assertEquals(Arrays.asList(regionId(0), regionId(1)), Arrays.asList(sp().getRegionIds()).subList(0, 2));
		tap(tab, 0);
		tap(tab, 1);
		// Tapping two districts in turn stores both and leaves the first one current.
		assertEquals("0,1", sp().getSelectedQxs());
		assertEquals("0", sp().getCurrentQx());
		tab.findViewById(R.id.sjqxglRefresh).performClick();
		// The expected total is two above the count taken before the panel opened, which covers
		// the panel's own fetch and the refresh.
		waitFor("region list again", () -> server.requests().stream().filter(p -> p.equals("regions")).count()
				== regionLists + 2);
		tab.findViewById(R.id.sjqxglBack).performClick();
		idle();
		assertNull(tab.findViewById(R.id.sjqxgl_content));
		waitForZxfb(tab, 0);

		TextView title = (TextView) tab.findViewById(R.id.currentSjqxTitle);
		tab.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("1", sp().getCurrentQx());
		assertEquals(sp().getSjqxArr()[1], title.getText().toString());
		// With two districts chosen, the right arrow hides on the last one and the left arrow
		// shows. Back on the first, the left arrow hides.
		assertEquals(View.GONE, tab.findViewById(R.id.rightBtn).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.leftBtn).getVisibility());
		waitForZxfb(tab, 1);
		tab.findViewById(R.id.leftBtn).performClick();
		idle();
		assertEquals(sp().getSjqxArr()[0], title.getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.leftBtn).getVisibility());
		waitForZxfb(tab, 0);
	}

	@Test
	public void closingRefetchesOnlyWhenTheCurrentDistrictChanged() {
		setNetworkConnected(true);
		chooseDistricts(0, 1);
		QueryZxfbActivity tab = showTab(openTabHost());
		waitForZxfb(tab, 0);
		int asked = zxfbRequests();
		int dialogs = ShadowDialog.getShownDialogs().size();
		openPanel(tab);
		tab.findViewById(R.id.sjqxglBack).performClick();
		idle();
		assertNull(tab.findViewById(R.id.sjqxgl_content));
		// Closing with the current district unchanged must send no zxfb request.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no waiting dialog: no fetch
		assertEquals(asked, zxfbRequests());
		// a tap on a chosen district makes it current and closes the panel
		openPanel(tab);
		tap(tab, 1);
		assertNull(tab.findViewById(R.id.sjqxgl_content));
		assertEquals("1", sp().getCurrentQx());
		waitForZxfb(tab, 1);
	}

	@Test
	public void theEleventhDistrictIsRefusedAndEditModeRemoves() {
		setNetworkConnected(true);
		chooseDistricts(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		QueryZxfbActivity tab = showTab(openTabHost());
		openPanel(tab);
		// With ten districts chosen, the tap on an eleventh is refused with the limit toast and
		// the stored list stays as it was.
		tap(tab, 10);
		assertEquals("最多选择10个区县", latestToast());
		assertEquals("0,1,2,3,4,5,6,7,8,9", sp().getSelectedQxs());
		tab.findViewById(R.id.sjqxglEdit).performClick();
		// In edit mode, a tap on a chosen district removes it. Removing the current district 0
		// makes the next one, 1, current.
		tap(tab, 0);
		assertEquals("1,2,3,4,5,6,7,8,9", sp().getSelectedQxs());
		assertEquals("1", sp().getCurrentQx());
		tap(tab, 10); // not chosen: edit mode only removes
		assertFalse(sp().getSelectedQxs().contains("10"));
		tab.findViewById(R.id.sjqxglEdit).performClick();
		tap(tab, 10);
		// After edit mode ends, the tap adds 10 after the nine districts left.
		assertTrue(sp().getSelectedQxs().endsWith(",9,10"));
	}
}
