/*
 * Checks the favourites tab (QueryWdsjActivity) and indicator search (SearchActivity), both
 * reached through the title bar's popup. Favourites are saved from a progress chart or straight
 * through SczbDao, listed, reopened and deleted through a selection mode with a confirm dialog;
 * searches run against the data server for the current district. Expectations come from SczbDao
 * and theme_indicators.tsv where they can, so the checks follow the stored and served data.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.ExpandTreeViewAdapter;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;
import com.rensaza.csdb.sjzx.utils.dao.SczbDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apphost.AppHost;
import dataserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** My data (favourite indicators) and indicator search. */
public class FavouritesSearchTest extends AppTestBase {

	/** Opens a tab through the title bar's popup entry, from the tab shown. */
	private <T extends Activity> T fromTitlePopup(TabHostActivity host, Activity shown, int entry) {
		// The title bar button starts the popup; AppHost.startNext hands back the activity it
		// started so one of its entries can be clicked, and the tab host then shows the tab that
		// entry chose.
		shown.findViewById(R.id.sjqxHeadSearchBtn).performClick();
		AppHost.startNext().findViewById(entry).performClick();
		return showTab(host);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each row view is built anew from the adapter without a recycled view, so rows off screen are
	 * read as well.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(text(a.getView(i, null, list), id));
		}
		return out;
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the most recent alert dialog, which is the one the click showed whenever it shows
	 * one.
	 */
	private static AlertDialog dialogAfter(View button) {
		button.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void favouriteSavedTwiceFromProgressChartIsListedOnceOpensAndIsDeleted() {
		QueryJdsjActivity.SHOWPAGE = 1; // static: an earlier test may have left a chart open
		setNetworkConnected(true);
		chooseDistricts(0);
		TabHostActivity host = openTabHost();
		((RadioButton) host.findViewById(R.id.radio_button2)).setChecked(true);
		QueryJdsjActivity jd = showTab(host);
		ExpandableListView tree = (ExpandableListView) jd.findViewById(R.id.expand_list);
		ExpandTreeViewAdapter a = (ExpandTreeViewAdapter) tree.getExpandableListAdapter();
		waitFor("themes", () -> a.getGroupCount() > 0);
		// Flat position 0 is the first theme row; once that row is expanded, flat position 1 is
		// its first indicator.
		tree.performItemClick(null, 0, 0);
		waitFor("indicators", () -> a.getSelected(0, 0)[0] != null);
		tree.performItemClick(null, 1, 0);
		View chart = jd.findViewById(R.id.graph_layout);
		// The chart title is kept to compare with the saved chart reopened from favourites.
		String title = text(chart, R.id.thememc_textView);
		chart.findViewById(R.id.scImage).performClick();
		assertEquals(context().getString(R.string.sc_sucess), latestToast());
		chart.findViewById(R.id.scImage).performClick();
		assertEquals(context().getString(R.string.already_sc_zb), latestToast());

		QueryWdsjActivity wdsj = fromTitlePopup(host, jd, R.id.wdsjtv);
		ListView list = (ListView) wdsj.findViewById(R.id.sc_list);
		// One row despite two saves: its name is the first indicator's name, getSelected index 1,
		// and its second field is the theme.
		assertEquals(Arrays.asList(a.getSelected(0, 0)[1]), rows(list, R.id.sczb_mc));
		assertEquals(Arrays.asList(a.getGroup(0)), rows(list, R.id.sc_zd1));
		// the row opens its saved chart; back returns to the list
		list.performItemClick(null, 0, 0);
		View saved = wdsj.findViewById(R.id.main_graph_layout);
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
		assertEquals(title, text(saved, R.id.thememc_textView));
		// The favourite button is invisible on a chart reopened from favourites.
		assertEquals(View.INVISIBLE, saved.findViewById(R.id.scImage).getVisibility());
		back(wdsj);
		assertEquals(View.GONE, saved.getVisibility());
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		// delete button, check the row, confirm
		View delete = wdsj.findViewById(R.id.deletesc_button);
		// The first delete click enters selection mode, the row click checks the row, and the
		// second delete click asks for confirmation.
		delete.performClick();
		list.performItemClick(null, 0, 0);
		AlertDialog confirm = dialogAfter(delete);
		assertEquals(context().getString(R.string.confirm_delete_msg), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(context().getString(R.string.delete_sc_succese_msg), latestToast());
		// SczbDao reports COUNT as a string; "0" shows the row left the database and not only the
		// list.
		assertEquals("0", new SczbDao(context()).getDataCount(new String[] {a.getSelected(0, 0)[0]}).get(0).get("COUNT"));
	}

	@Test
	public void deleteRemovesOnlyTheCheckedRowsAndCancelKeepsThem() {
		chooseDistricts(0);
		SczbDao dao = new SczbDao(context());
		for (String n : new String[] {"1", "2", "3"}) {
			// Rows go straight into SczbDao without any chart; only the id and the name differ
			// between them.
			dao.savaDataToDb(new ArrayList<>(Arrays.asList("id" + n, "theme", "name" + n, "cat", "{}")));
		}
		TabHostActivity host = openTabHost();
		QueryWdsjActivity wdsj = fromTitlePopup(host, showTab(host), R.id.wdsjtv);
		ListView list = (ListView) wdsj.findViewById(R.id.sc_list);
		View delete = wdsj.findViewById(R.id.deletesc_button);
		delete.performClick();
		View row = list.getAdapter().getView(0, null, list);
		// In selection mode each row shows selectIcon and hides XXXXX.
		assertEquals(View.VISIBLE, row.findViewById(R.id.selectIcon).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.XXXXX).getVisibility());
		// Rows 0 and 2 end checked, since row 1 is checked and then unchecked.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 1, 0); // checked again: unchecked
		list.performItemClick(null, 2, 0);
		// Row clicks in selection mode only check rows and never open the saved chart.
		assertEquals(View.GONE, wdsj.findViewById(R.id.main_graph_layout).getVisibility());
		// Cancel leaves all three rows; confirm then deletes rows 0 and 2, leaving name2 with id2.
		dialogAfter(delete).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, list.getAdapter().getCount());
		dialogAfter(delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("name2"), rows(list, R.id.sczb_mc));
		List<Map<String, String>> left = dao.getAllData();
		assertEquals(1, left.size());
		assertEquals("id2", left.get(0).get("ZB_ID"));
		// out of selection mode after deleting; with none checked the button only leaves it
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.selectIcon).getVisibility());
		// Counting shown dialogs proves that entering selection mode and leaving it with nothing
		// checked adds no dialog.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		delete.performClick();
		delete.performClick();
		assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
		// Out of selection mode, XXXXX shows on the rows again.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.XXXXX).getVisibility());
	}

	@Test
	public void rowFarDownALongListIsCheckedAfterAJumpToIt() {
		chooseDistricts(0);
		SczbDao dao = new SczbDao(context());
		// Thirty rows make position 29 the last one of the list.
		for (int n = 0; n < 30; n++) {
			dao.savaDataToDb(new ArrayList<>(Arrays.asList("id" + n, "theme", "name" + n, "cat", "{}")));
		}
		TabHostActivity host = openTabHost();
		QueryWdsjActivity wdsj = fromTitlePopup(host, showTab(host), R.id.wdsjtv);
		ListView list = (ListView) wdsj.findViewById(R.id.sc_list);
		wdsj.findViewById(R.id.deletesc_button).performClick();
		list.setSelection(29); // the list's first drawn row is its last
		idle();
		// Position 29 is checked after the jump; the delete must leave 29 rows and no id29.
		list.performItemClick(null, 29, 0);
		AlertDialog confirm = dialogAfter(wdsj.findViewById(R.id.deletesc_button));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(29, dao.getAllData().size());
		assertEquals("0", dao.getDataCount(new String[] {"id29"}).get(0).get("COUNT"));
	}

	@Test
	public void wordFindsTheDistrictsIndicatorsAndResultOpensItsChart() {
		setNetworkConnected(true);
		chooseDistricts(0);
		TabHostActivity host = openTabHost();
		SearchActivity search = fromTitlePopup(host, showTab(host), R.id.zbsstv);
		EditText box = (EditText) search.findViewById(R.id.searchbox);
		ListView list = (ListView) search.findViewById(R.id.search_result);
		// Setting the text starts a search for the current district; results arrive later, hence
		// the wait.
		box.setText("地区生产总值");
		waitFor("results", () -> list.getAdapter().getCount() > 0);
		List<String> names = rows(list, R.id.indicatrixName);
		List<String> expected = new ArrayList<>();
		// Expected names are the theme_indicators.tsv rows whose column 2 holds the word, in file
		// order; requiring three of them keeps the check from passing on an empty list.
		for (String[] i : Data.rows("theme_indicators.tsv")) {
			if (i[2].contains("地区生产总值")) {
				expected.add(i[2]);
			}
		}
		assertEquals(3, expected.size());
		assertEquals(expected, names);
		// a result opens its chart with the favourite button; back returns to the results
		list.performItemClick(null, 1, 1);
		// Result 1 opens its chart, titled with the theme, ">" and that result's name.
		View chart = search.findViewById(R.id.graph_layout);
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.search_container).getVisibility());
		assertEquals("地区生产总值>" + names.get(1), text(chart, R.id.thememc_textView));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.scImage).getVisibility());
		back(search);
		assertEquals(View.GONE, chart.getVisibility());
		// Back leaves the same results in the list.
		assertEquals(names, rows(list, R.id.indicatrixName));
		// the clear button empties the box and the list
		search.findViewById(R.id.btn_clear).performClick();
		assertEquals("", box.getText().toString());
		assertEquals(0, list.getAdapter().getCount());
		// With the box empty the clear button is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.btn_clear).getVisibility());
	}

	@Test
	public void noMatchShowsNoResultRowBlankAsksNothingAndDistrictChangeCounts() throws Exception {
		setNetworkConnected(true);
		chooseDistricts(2, 0); // 沙坪坝区 has no foreign trade theme, 渝中区 has
		TabHostActivity host = openTabHost();
		SearchActivity search = fromTitlePopup(host, showTab(host), R.id.zbsstv);
		EditText box = (EditText) search.findViewById(R.id.searchbox);
		ListView list = (ListView) search.findViewById(R.id.search_result);
		String none = context().getString(R.string.search_no_result);
		// 出口 finds nothing for current district 2, so the list holds only the search_no_result
		// row.
		box.setText("出口");
		waitFor("no-result row", () -> rows(list, R.id.indicatrixName).equals(Arrays.asList(none)));
		// Tapping the no-result row opens no chart.
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, search.findViewById(R.id.graph_layout).getVisibility());

		// blank text starts no search thread (the server would answer it with an error, which
		// shows the no-result row)
		Object thread = ReflectionHelpers.getField(search, "searchThread");
		// Two spaces count as blank: the searchThread field must still hold the same object
		// afterwards, and the list stays empty.
		box.setText("  ");
		// The sleep gives any thread that had started time to run before the looper is idled.
		Thread.sleep(300);
		idle();
		assertSame(thread, ReflectionHelpers.getField(search, "searchThread"));
		assertEquals(0, list.getAdapter().getCount());

		// the district made current on another tab is the one searched next
		host.findViewById(R.id.radio_button0).performClick();
		Activity zxfb = showTab(host);
		// The current district is set to 0 while another tab is shown, then search is opened again
		// through the popup.
		new MySharedPreferences(context()).setCurrentQx("0");
		search = fromTitlePopup(host, zxfb, R.id.zbsstv);
		box.setText("出口");
		waitFor("results", () -> list.getAdapter().getCount() > 0 && !rows(list, R.id.indicatrixName).contains(none));
		// District 0 has the foreign trade theme, so 出口总额(亿美元) is the only match.
		assertEquals(Arrays.asList("出口总额(亿美元)"), rows(list, R.id.indicatrixName));
		assertFalse(search.isFinishing());
	}
}
