/*
 * Checks the two data-table tabs against the test server's tsv files. The town table's header
 * depends on an indicator type and its data on type and period, while the county table has one
 * fixed header. openTab switches to a tab and waits for its first table, openPicker taps a label
 * and reads its drop-down, and pick chooses an entry and waits for the rebuilt table. The assert
 * helpers rebuild the expected header, first column and body from the data files with rows() and
 * cells(), then compare them with the texts read from the layout. Other tests hold back or reshape
 * server replies to cover late answers and answers missing a field.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import apphost.AppHost;

import dataserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Town data (QueryJqdbActivity) and county data (QueryJzsjActivity) tables. */
public class QueryTablesTest extends AppTestBase {

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private <T extends android.app.Activity> T openTab(int radio) {
		setNetworkConnected(true);
		chooseDistricts(0);
		TabHostActivity host = openTabHost();
		((RadioButton) host.findViewById(radio)).setChecked(true);
		T tab = showTab(host);
		// The wait treats children in zb_table as the sign that the first reply has been built
		// into it.
		waitFor("newest table", () -> ((ViewGroup) tab.findViewById(R.id.zb_table)).getChildCount() > 0);
		return tab;
	}

	/** The texts of all TextViews under a view, in layout order. */
	private static List<String> texts(View v) {
		// Recurses depth-first, so a table layout is read row by row, cell by cell. Views that are
		// neither TextView nor ViewGroup add nothing.
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The rows of a data file whose first columns are keys. */
	private static List<String[]> rows(String file, String... keys) {
		List<String[]> out = new ArrayList<>();
		for (String[] r : Data.rows(file)) {
			// Only the first keys.length columns are compared, so with no keys every row of the
			// file matches.
			if (Arrays.asList(r).subList(0, keys.length).equals(Arrays.asList(keys))) {
				out.add(r);
			}
		}
		return out;
	}

	/** Column col of the rows; with all, every column from col on, row by row. */
	private static List<String> cells(List<String[]> rows, int col, boolean all) {
		List<String> out = new ArrayList<>();
		for (String[] r : rows) {
			// For example, for a row a,b,c,d, col 2 without all adds c, and col 2 with all adds c
			// and d.
			out.addAll(Arrays.asList(r).subList(col, all ? r.length : col + 1));
		}
		return out;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps the picker label; returns the names its drop-down lists. */
	private List<String> openPicker(View label) {
		label.performClick();
		idle();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popupList);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the first text of each row is taken as its entry's name.
			names.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}

	/** Picks an entry of the open drop-down and waits for the table to be rebuilt. */
	private void pick(List<String> names, String name, View page) {
		ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.popupList);
		// The entry is clicked with a null view and id 0, so only its position identifies it.
		list.performItemClick(null, names.indexOf(name), 0);
		waitFor("table of " + name, () -> ((ViewGroup) page.findViewById(R.id.zb_table)).getChildCount() > 0);
	}

	private void assertTownTable(View page, String type, String period) {
		assertEquals(type, text(page, R.id.zb_type));
		assertEquals(period, text(page, R.id.zb_bgq));
		// Town indicators are keyed by type. The header expects column 1 of every indicator, then
		// column 2 of every indicator, which is the order texts() reads the header's rows.
		List<String[]> indicators = rows("town_indicators.tsv", type);
		List<String> header = cells(indicators, 1, false);
		header.addAll(cells(indicators, 2, false));
		assertEquals(header, texts(page.findViewById(R.id.region_table)));
		// towns.tsv is keyed by type and period. Column 2 is the label in the left column, and
		// every column from 3 on fills the body, row by row.
		List<String[]> data = rows("towns.tsv", type, period);
		assertEquals(cells(data, 2, false), texts(page.findViewById(R.id.region_for_table_layout)));
		assertEquals(cells(data, 3, true), texts(page.findViewById(R.id.zb_table)));
	}

	@Test
	public void townTableFollowsPeriodAndTypePicked() {
		QueryJqdbActivity jqdb = openTab(R.id.radio_button1);
		View page = jqdb.getWindow().getDecorView();
		assertTownTable(page, "经济指标", "2013年5月");

		List<String> periods = openPicker(page.findViewById(R.id.zb_bgq));
		assertEquals(Arrays.asList("2013年5月", "2013年4月", "2013年3月"), periods);
		pick(periods, "2013年3月", page);
		assertTownTable(page, "经济指标", "2013年3月");

		List<String> types = openPicker(page.findViewById(R.id.zb_type));
		assertEquals(Arrays.asList("经济指标", "社会民生"), types);
		pick(types, "社会民生", page);
		// Changing the type resets the period to the first entry of the new type's period list, as
		// the next picker confirms.
		assertTownTable(page, "社会民生", "2012年");
		// the period alone names the table: the older period of the type picked
		periods = openPicker(page.findViewById(R.id.zb_bgq));
		assertEquals(Arrays.asList("2012年", "2011年"), periods);
		pick(periods, "2011年", page);
		assertTownTable(page, "社会民生", "2011年");
		assertBodyScrollsHeadings(page, R.id.body_vscorll_view, R.id.body_hscroll_view, R.id.area_vscorll_view,
				R.id.title_hscorll_view);

		// a period the server has no table for: its error text in a dialog
		ReflectionHelpers.callInstanceMethod(jqdb, "getDataByBgq", ClassParameter.from(String.class, "1999年1月"));
		// The progress dialog is itself an AlertDialog, so the wait passes over it until a showing
		// dialog of another kind is the latest.
		waitFor("error dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("1999年1月"));
	}

	@Test
	public void townTableOfTheTypePickedStaysWhenAPeriodReplyComesAfterItsTimeout() throws Exception {
		View page = this.<QueryJqdbActivity>openTab(R.id.radio_button1).getWindow().getDecorView();
		CountDownLatch late = new CountDownLatch(1);
		server.held.put("jqdb/period/" + URLEncoder.encode("2013年3月", "UTF-8"), late);
		List<String> periods = openPicker(page.findViewById(R.id.zb_bgq));
		((ListView) latestPopup().getContentView().findViewById(R.id.popupList))
				.performItemClick(null, periods.indexOf("2013年3月"), 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closing while the reply is still held means the page stopped waiting
		// for that request.
		waitFor("timeout", () -> !progress.isShowing());
		pick(openPicker(page.findViewById(R.id.zb_type)), "社会民生", page);
		assertTownTable(page, "社会民生", "2012年");
		late.countDown(); // the period's reply arrives now
		List<String> shown = texts(page.findViewById(R.id.zb_table));
		// Gives the late period reply up to 2000 ms to change the table. The assertion after it
		// requires that the table of the type picked is still shown.
		AppHost.waitFor(() -> !texts(page.findViewById(R.id.zb_table)).equals(shown), 2000);
		assertTownTable(page, "社会民生", "2012年");
	}

	/** Scrolls the body down and sideways; the first column and the header rows follow it. */
	private void assertBodyScrollsHeadings(View page, int bodyV, int bodyH, int column, int header) {
		// The first column must move down by the same 30 and the header across by the same 40 as
		// the body, so headings stay aligned with the cells.
		page.findViewById(bodyV).scrollTo(0, 30);
		page.findViewById(bodyH).scrollTo(40, 0);
		assertEquals(30, page.findViewById(column).getScrollY());
		assertEquals(40, page.findViewById(header).getScrollX());
	}

	@Test
	public void countyTableFollowsPeriodPickedAndScrollsWithBody() {
		View page = this.<QueryJzsjActivity>openTab(R.id.radio_button9).getWindow().getDecorView();
		assertCountyTable(page, "2013年2季度");
		List<String> periods = openPicker(page.findViewById(R.id.zb_bgq));
		assertEquals(Arrays.asList("2013年2季度", "2013年1季度", "2012年4季度"), periods);
		pick(periods, "2012年4季度", page);
		assertCountyTable(page, "2012年4季度");
		assertBodyScrollsHeadings(page, R.id.view23, R.id.zb_data_hscroll_view, R.id.region_vscorll_view, R.id.zb_hscorll_view);
	}

	@Test
	public void countyAnswersWithoutAFieldStillCloseTheProgressDialog() {
		QueryJzsjActivity jzsj = openTab(R.id.radio_button9);
		// a newest table without its data, a period's table without its indicators
		server.route("jzsj/newest/part", rest -> dataserver.DataServer.Reply.json("{\"bgq\":[\"2013年2季度\"]}"));
		server.route("jzsj/period/part", rest -> dataserver.DataServer.Reply.json("{\"region\":[],\"data\":[]}"));
		ReflectionHelpers.callInstanceMethod(jzsj, "getNewestDataFromServer",
				ClassParameter.from(String.class, jzsj.getString(R.string.online_android_url) + "jzsj/newest/part"));
		waitFor("newest table without data", () -> !ShadowDialog.getLatestDialog().isShowing());
		ReflectionHelpers.callInstanceMethod(jzsj, "getDataByBgq", ClassParameter.from(String.class, "part"));
		waitFor("period table without indicators", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void assertCountyTable(View page, String period) {
		assertEquals(period, text(page, R.id.zb_bgq));
		// County header: column 0 of every indicator, then column 1. The region column lists
		// column 0 of regions.tsv, and the body takes columns 2 onward of the counties.tsv rows
		// keyed by the period.
		List<String> header = cells(rows("county_indicators.tsv"), 0, false);
		header.addAll(cells(rows("county_indicators.tsv"), 1, false));
		assertEquals(header, texts(page.findViewById(R.id.zb_for_table_layout)));
		assertEquals(cells(rows("regions.tsv"), 0, false), texts(page.findViewById(R.id.region_for_table_layout)));
		assertEquals(cells(rows("counties.tsv", period), 2, true), texts(page.findViewById(R.id.zb_table)));
		assertHeaderOverColumns(page);
	}

	/** Each header cell, name and unit, starts on screen where the body's column starts. */
	private static void assertHeaderOverColumns(View page) {
		ViewGroup header = (ViewGroup) page.findViewById(R.id.zb_for_table_layout);
		// Only the first body row is measured. Every header row must have as many cells, and each
		// cell must start at the same screen x as the body cell below it.
		ViewGroup bodyRow = (ViewGroup) ((ViewGroup) page.findViewById(R.id.zb_table)).getChildAt(0);
		for (int r = 0; r < header.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) header.getChildAt(r);
			assertEquals(bodyRow.getChildCount(), row.getChildCount());
			for (int c = 0; c < row.getChildCount(); c++) {
				assertEquals("header row " + r + ", column " + c, left(bodyRow.getChildAt(c)), left(row.getChildAt(c)));
			}
		}
	}

	private static int left(View v) {
		int[] xy = new int[2];
		// Screen coordinates are used because header and body sit in different scroll containers,
		// so their local positions are not comparable.
		v.getLocationOnScreen(xy);
		return xy[0];
	}
}
