/*
 * Exercises the company list tab against the test data server, whose replies come from
 * companies.tsv. It covers the full list, search box filtering, trade and area categories with
 * counts, and a stale reply arriving late. Expected lists are computed straight from the data file
 * by companies(), and shown lists are read by building every adapter row. Each action that sends a
 * request is followed by waitForReply, which waits on the latest dialog, so it must run only after
 * that action's progress dialog has opened.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.SsmlTradeAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import apphost.AppHost;
import dataserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuerySsmlActivityTest extends AppTestBase {
	/**
	 * Tab activity under test, set by open() and read by shownCompanies and the other helpers.
	 */
	private QuerySsmlActivity page;

	private QuerySsmlActivity open() {
		TabHostActivity host = openTabHost();
		((RadioButton) host.findViewById(R.id.radio_button10)).setChecked(true);
		page = showTab(host);
		return page;
	}

	/** Company names of the data file whose trade (column 2) or area (3) is value; column -1: all. */
	private static List<String> companies(int column, String value, String word) {
		// Column 0 holds the company name, and the word filter uses contains, so an empty word
		// keeps every row. For example, companies(3, x, "") gives every name whose area column
		// equals x, in file order.
		return Data.rows("companies.tsv").stream()
				.filter(r -> (column < 0 || r[column].equals(value)) && r[0].contains(word))
				.map(r -> r[0]).collect(Collectors.toList());
	}

	private static List<String> rows(ListView list, int textId) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView builds a fresh row for each position, so the texts don't
			// depend on which rows the ListView has laid out.
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private List<String> shownCompanies() {
		return rows((ListView) page.findViewById(R.id.ssml_list), R.id.cadmc_tv);
	}

	/** Waits for the request under way (its progress dialog) to end. */
	private void waitForReply() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is captured once, before polling, so a dialog opened later can't end this
		// wait.
		waitFor("reply", () -> !dialog.isShowing());
	}

	private void search(String word) {
		((EditText) page.findViewById(R.id.searchbox)).setText(word);
		waitForReply();
	}

	/** Checks a type radio; returns the list of trades or areas it shows. */
	private ListView showTypes(int radio) {
		((RadioButton) page.findViewById(radio)).setChecked(true);
		waitForReply();
		return (ListView) page.findViewById(R.id.ssml_list_trades);
	}

	/** Opens the trade or area of that name from the list. */
	private void openCategory(ListView types, String name) {
		List<String> names = rows(types, R.id.ssml_trade_item_text);
		int i = names.indexOf(name);
		assertTrue(name + " in " + names, i >= 0);
		types.performItemClick(types.getChildAt(i), i, i);
		waitForReply();
	}

	private String title() {
		return ((TextView) page.findViewById(R.id.currentSjqxTitle)).getText().toString();
	}

	@Test
	public void allListsEveryCompanyAndTheSearchBoxFiltersThem() {
		open();
		// The first load may still be running, so the test polls until the shown list equals the
		// whole file.
		waitFor("all companies", () -> shownCompanies().equals(companies(-1, "", "")));

		search("软件");
		List<String> found = companies(-1, "", "软件");
		// The word must match more than one company but not all of them, or the filter check would
		// prove nothing.
		assertTrue(found.size() > 1 && found.size() < Data.rows("companies.tsv").size());
		assertEquals(found, shownCompanies());
	}

	@Test
	public void tradesListWithCountsAndATradeListsItsCompaniesUntilBack() {
		open();
		waitForReply();
		ListView types = showTypes(R.id.ssml_type_radios_trades);
		List<String> trades = rows(types, R.id.ssml_trade_item_text);
		List<String> counts = rows(types, R.id.ssml_trade_item_text_count);
		// Trades are expected in the order of their first row in the file, since distinct keeps
		// first occurrences.
		assertEquals(Data.rows("companies.tsv").stream().map(r -> r[2]).distinct()
				.collect(Collectors.toList()), trades);
		// The count column shows the number of that trade's companies as plain text.
		assertEquals(String.valueOf(companies(2, "制造业", "").size()), counts.get(trades.indexOf("制造业")));

		openCategory(types, "制造业");
		assertEquals(companies(2, "制造业", ""), shownCompanies());
		assertTrue(title(), title().endsWith("制造业"));
		assertEquals(View.GONE, types.getVisibility());

		// head_back must return from the category's companies to the trade list and drop the trade
		// from the title.
		page.findViewById(R.id.head_back).performClick();
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ssml_list).getVisibility());
		assertFalse(title().contains("制造业"));

		// all again asks for every company, not for the trade left
		((RadioButton) page.findViewById(R.id.ssml_type_radios_all)).setChecked(true);
		waitForReply();
		List<String> asked = server.requests();
		// The last request path shows that the all radio asks for every company, not for the trade
		// left open before.
		assertEquals("ssml/companies/0/type/all", asked.get(asked.size() - 1));
	}

	@Test
	public void aSearchReplacedWhileItDownloadsLeavesTheNewerList() {
		open();
		waitForReply();
		String first = "ssml/companies/" + URLEncoder.encode("公司");
		CountDownLatch late = new CountDownLatch(1);
		// The server holds its reply to this path until the latch opens, so the first search is
		// still downloading when the second word is typed.
		server.held.put(first, late);
		((EditText) page.findViewById(R.id.searchbox)).setText("公司");
		waitFor("first word asked", () -> server.requests().contains(first));
		search("软件");
		List<String> found = companies(-1, "", "软件");
		assertEquals(found, shownCompanies());
		late.countDown(); // the first word's reply arrives now
		// Gives the late reply up to 2000 ms to change the list. The assertion after the wait
		// requires that the newer list is still shown.
		AppHost.waitFor(() -> !shownCompanies().equals(found), 2000);
		assertEquals(found, shownCompanies());
	}

	@Test
	public void reusedTypeRowOfAnEntryWithoutCountShowsNoCount() {
		SsmlTradeAdapter adapter = new SsmlTradeAdapter(context());
		// Entries carry their count after an underscore, and the second entry has none. Building
		// row 1 with row 0's view as convertView checks that the reused row drops row 0's count.
		adapter.appendTop(Arrays.asList("制造业_3", "其他"), true);
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("其他", ((TextView) row.findViewById(R.id.ssml_trade_item_text)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.ssml_trade_item_text_count)).getText().toString());
	}

	@Test
	public void searchWithinAnAreaKeepsToItAndNoMatchLeavesTheListEmpty() {
		open();
		waitForReply();
		openCategory(showTypes(R.id.ssml_type_radios_areas), "渝中区");
		assertEquals(companies(3, "渝中区", ""), shownCompanies());

		search("软件");
		List<String> found = companies(3, "渝中区", "软件");
		// The area's matches must be a non-empty, strictly smaller part of all matches, which
		// shows the search stayed inside the area.
		assertTrue(found.size() > 0 && found.size() < companies(-1, "", "软件").size());
		assertEquals(found, shownCompanies());

		search("没有这家公司");
		// A word no company contains must empty the list rather than keep the previous rows.
		assertEquals(new ArrayList<String>(), shownCompanies());
	}
}
