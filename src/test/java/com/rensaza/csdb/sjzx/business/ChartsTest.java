/*
 * Drives the progress-data and annual-data tabs against the local data server: it picks districts,
 * opens the tab through the tab host, expands theme rows of the indicator tree, taps an indicator
 * to show its chart, and checks what is shown against the same server replies fetched directly
 * over HTTP. The helpers need one order: openTab first, then openTheme before tapIndicator, since
 * indicator rows exist only once their theme is open and loaded. QueryJdsjActivity.SHOWPAGE is
 * static and shared by all tests of the process, so openTab resets it each time.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.AppTestBase;
import com.rensaza.csdb.sjzx.MainActivity;
import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.ExpandTreeViewAdapter;
import com.rensaza.csdb.sjzx.utils.GraphLayout;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dataserver.Data;
import dataserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Progress data and annual data: the indicator tree, the chart page, its panels, favourite, share. */
public class ChartsTest extends AppTestBase {

	/**
	 * radio_button2 gives the progress tab and radio_button3 the annual one, as the tests use
	 * them; districts are indexes, the first made current.
	 */
	private Activity openTab(int radio, int... districts) {
		Robolectric.buildActivity(MainActivity.class).create(); // stores the theme icon names
		// the progress page flag is static: an earlier test may have left a chart open
		QueryJdsjActivity.SHOWPAGE = 1;
		// Network and districts go in before the tab host is built, so the tab finds them when it
		// loads.
		setNetworkConnected(true);
		chooseDistricts(districts);
		TabHostActivity host = openTabHost();
		((RadioButton) host.findViewById(radio)).setChecked(true);
		Activity tab = showTab(host);
		// Themes arrive from the server later, so the tab is returned only once the adapter holds
		// at least one group.
		waitFor("themes", () -> adapter(tab).getGroupCount() > 0);
		return tab;
	}

	private static ExpandableListView tree(Activity tab) {
		return (ExpandableListView) tab.findViewById(R.id.expand_list);
	}

	private static ExpandTreeViewAdapter adapter(Activity tab) {
		return (ExpandTreeViewAdapter) tree(tab).getExpandableListAdapter();
	}

	private static List<String> themes(Activity tab) {
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter(tab).getGroupCount(); g++) {
			out.add((String) adapter(tab).getGroup(g));
		}
		return out;
	}

	/** Taps a theme row, which opens or closes it. */
	private int tapTheme(Activity tab, String theme) {
		// The flat position comes from the group's packed position, so the click hits the group
		// row whatever groups above it are expanded.
		int g = themes(tab).indexOf(theme);
		tree(tab).performItemClick(null, tree(tab).getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(g)), g);
		return g;
	}

	/** Opens a theme row as a tap would and returns its indicator rows once they are there. */
	private List<String> openTheme(Activity tab, String theme) {
		ExpandTreeViewAdapter a = adapter(tab);
		int g = tapTheme(tab, theme);
		// A child's getSelected entry holds its indicator id at 0 and its name at 1; the wait ends
		// once the first child has an id, meaning the indicators reply has been applied.
		waitFor(theme + " indicators", () -> a.getSelected(g, 0)[0] != null);
		List<String> out = new ArrayList<>();
		for (int c = 0; c < a.getChildrenCount(g); c++) {
			out.add(a.getSelected(g, c)[1]);
		}
		return out;
	}

	private GraphLayout openChart(Activity tab, String theme, String indicator) {
		// indexOf turns the indicator's name into its child position within the opened theme.
		return tapIndicator(tab, theme, openTheme(tab, theme).indexOf(indicator));
	}

	/** Taps the indicator row c of an open theme. */
	private GraphLayout tapIndicator(Activity tab, String theme, int c) {
		int g = themes(tab).indexOf(theme);
		tree(tab).performItemClick(null, tree(tab).getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(g, c)), c);
		// Idling lets the chart be filled in before the layout is looked up.
		idle();
		return (GraphLayout) tab.findViewById(R.id.graph_layout);
	}

	/** Switches to the next chosen district with the title bar's arrow. */
	private void nextDistrict(Activity tab) {
		// rightBtn moves the current district to the next chosen one; with districts 0 and 5,
		// current 0 becomes 5.
		tab.findViewById(R.id.rightBtn).performClick();
		idle();
	}

	private void waitForDialogClosed(String what) {
		// Waits until the most recently shown dialog is no longer showing, which the tests use as
		// the end of a reload.
		waitFor(what, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String str(int id) {
		return context().getString(id);
	}

	private static JSONObject reply(String path) throws Exception {
		// Fetches the same reply the app gets from the data server, so expected figures follow the
		// served data instead of copies of it.
		try (InputStream in = new URL("http://localhost:" + DataServer.PORT + DataServer.ROOT + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The indicator of that id in an indicators reply holding several. */
	private static JSONObject indicator(String path, String id) throws Exception {
		// Replies for several indicators hold indicatrixs as an array, while single-indicator
		// replies hold one object, as the tests below read them; the result is null when no entry
		// has the id.
		JSONArray all = reply(path).getJSONObject("Indicatrixs").getJSONArray("indicatrixs");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("indicatrixId").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String indicatorColumn(String id, int col) {
		// Takes the first theme_indicators.tsv row whose column 0 is the id; null if there is
		// none.
		for (String[] r : Data.rows("theme_indicators.tsv")) {
			if (r[0].equals(id)) {
				return r[col];
			}
		}
		return null;
	}

	private static int centre(Bitmap b) {
		// One pixel at the centre stands for the whole picture; for a 100 by 60 bitmap it reads
		// pixel (50, 30).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The figures shown and what the chart page is handed match one series of the reply. */
	private static void assertSeries(GraphLayout graph, JSONObject zb, String mean, String list, int flag)
			throws Exception {
		// mean and list name the reply's key pair for one series: absolutMean with absolutList and
		// flag 0, or tongBiMean with tongBiList and flag 1.
		JSONObject s = zb.getJSONObject(list);
		assertEquals(zb.getString(mean), text(graph, R.id.zbmean_textView));
		assertEquals(s.getString("newestData"), text(graph, R.id.newestdata_textView));
		assertEquals(s.getString("newestDataDesc"), text(graph, R.id.newesttime_textView));
		StringBuilder data = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		JSONArray pairs = s.getJSONArray("nameValuePair");
		for (int i = 0; i < pairs.length(); i++) {
			JSONObject p = pairs.getJSONObject(i);
			String v = p.getString("value");
			// Values become the chart's data list: "-" turns into null and others pass through
			// Double, so "12" reads "12.0"; keys join year and monthOrQuarter with "-" and pairs
			// with "@", so 2013 with 3 and 2013 with 6 give "2013-3@2013-6".
			data.append(i == 0 ? "" : ",").append(v.equals("-") ? "null" : Double.valueOf(v).toString());
			keys.append(i == 0 ? "" : "@").append(p.getString("year"))
					.append(p.has("monthOrQuarter") ? "-" + p.getString("monthOrQuarter") : "");
		}
		// The chart is handed its data through the web view's JavaScript interfaces, read back
		// from the shadow by name.
		ShadowWebView web = shadowOf((WebView) graph.findViewById(R.id.zb_webView));
		assertEquals("{name:'',data: [" + data + "]}", web.getJavascriptInterface("resultDataObj"));
		assertEquals(keys.toString(), web.getJavascriptInterface("xAxisDataObj"));
		assertEquals(flag, web.getJavascriptInterface("currentFlag"));
		// Either series loads the same page, the line_graph_html resource.
		assertEquals(graph.getResources().getString(R.string.line_graph_html), web.getLastLoadedUrl());
	}

	@Test
	public void progressTreeListsTheRegionsThemesWithIconsAndOpensTheirIndicators() {
		// Progress tab for district 0; the six themes are checked in the order served.
		Activity tab = openTab(R.id.radio_button2, 0);
		assertEquals(Arrays.asList("规模以上工业", "固定资产投资", "国内贸易", "地区生产总值", "对外贸易", "财政"),
				themes(tab));
		// each theme row shows the icon MainActivity stored for its name
		int g = themes(tab).indexOf(str(R.string.zt_gsgy_mc));
		// A group row is built directly from the adapter so its icon can be read.
		View row = adapter(tab).getGroupView(g, false, null, tree(tab));
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.zt_image)).getDrawable()).getBitmap();
		// The gsgy row's icon is compared with the zt_gsgy drawable by their centre pixels.
		assertEquals(centre(BitmapFactory.decodeResource(tab.getResources(), R.drawable.zt_gsgy)), centre(shown));

		// one category with one indicator; several categories (both asked for in one request)
		assertEquals(Arrays.asList("固定资产投资(亿元)"), openTheme(tab, "固定资产投资"));
		assertEquals(Arrays.asList("社会消费品零售总额(亿元)", "限额以上企业零售额(亿元)", "批发业销售额(亿元)"),
				openTheme(tab, "国内贸易"));
	}

	@Test
	public void chartShowsFiguresAndHandsTheChartItsSeriesWhichTheSwitchChanges() throws Exception {
		Activity tab = openTab(R.id.radio_button2, 0);
		GraphLayout graph = openChart(tab, "固定资产投资", "固定资产投资(亿元)");
		// This indicator's reply holds a single indicator, read as one object.
		JSONObject zb = reply("jdsj/indicators/1021/" + regionId(0))
				.getJSONObject("Indicatrixs").getJSONObject("indicatrixs");
		// Opening a chart hides the tree and shows the chart layout.
		assertEquals(View.GONE, tab.findViewById(R.id.list_layout).getVisibility());
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals("固定资产投资>固定资产投资(亿元)", text(graph, R.id.thememc_textView));
		assertSeries(graph, zb, "absolutMean", "absolutList", 0);
		// The bundled line_graph.html must mention runOnAndroidJavaScript.
		try (InputStream page = context().getAssets().open("line_graph.html")) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("runOnAndroidJavaScript"));
		}

		// sxtb switches to the year-on-year series with flag 1 and sxjdl back to absolute values
		// with flag 0; the mean text follows each switch.
		graph.findViewById(R.id.sxtb_textView).performClick();
		assertSeries(graph, zb, "tongBiMean", "tongBiList", 1);
		graph.findViewById(R.id.sxjdl_textView).performClick();
		assertSeries(graph, zb, "absolutMean", "absolutList", 0);

		// an indicator with values only offers no year-on-year series
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		graph = openChart(tab, "国内贸易", "批发业销售额(亿元)");
		assertEquals(View.VISIBLE, graph.findViewById(R.id.sxjdl_textView).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.sxtb_textView).getVisibility());
	}

	@Test
	public void explanationPanelsShowTextOrNullMessageAndBackClosesThemBeforeTheChart() {
		Activity tab = openTab(R.id.radio_button2, 0);
		GraphLayout graph = openChart(tab, "固定资产投资", "固定资产投资(亿元)");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// zbjs opens the explanation panel holding column 5 of indicator 10211's row in
		// theme_indicators.tsv.
		graph.findViewById(R.id.zbjs_textView).performClick();
		assertEquals(indicatorColumn("10211", 5), text(tab.findViewById(R.id.zbjs_detail_layout), R.id.zbjs_details1));
		tab.dispatchKeyEvent(back);
		// After back the panel is gone from the view tree, so findViewById gives null, while the
		// chart stays shown.
		assertNull(tab.findViewById(R.id.zbjs_detail_layout));
		assertEquals(View.VISIBLE, graph.getVisibility());

		// this indicator has no statistical range
		graph.findViewById(R.id.tjfw_textView).performClick();
		assertEquals(str(R.string.zbjs_null_msg), text(tab.findViewById(R.id.zbjs_detail_layout), R.id.zbjs_details1));
		// The close image removes the panel just as back does.
		tab.findViewById(R.id.closeZbjsImage).performClick();
		assertNull(tab.findViewById(R.id.zbjs_detail_layout));

		graph.findViewById(R.id.zbjs_textView).performClick();
		// With a panel open, the first back closes only the panel and the second closes the chart,
		// bringing the tree back.
		tab.dispatchKeyEvent(back);
		tab.dispatchKeyEvent(back);
		assertEquals(View.GONE, graph.getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.list_layout).getVisibility());
	}

	@Test
	public void favouriteSavesOnceThenSaysAlreadySaved() {
		GraphLayout graph = openChart(openTab(R.id.radio_button2, 0), "国内贸易", "批发业销售额(亿元)");
		// The first tap saves the indicator; the second finds it already saved and only says so.
		graph.findViewById(R.id.scImage).performClick();
		assertEquals(str(R.string.sc_sucess), latestToast());
		graph.findViewById(R.id.scImage).performClick();
		assertEquals(str(R.string.already_sc_zb), latestToast());
	}

	@Test
	public void shareWritesTheCapturedPictureAndHandsItToTheChooserWithTitleAndText() throws Exception {
		GraphLayout graph = openChart(openTab(R.id.radio_button2, 0), "固定资产投资", "固定资产投资(亿元)");
		// GraphLayout writes to "mnt/sdcard/...", under the working directory here
		boolean hadDir = new File("mnt").exists();
		graph.findViewById(R.id.fxImage).performClick();
		// The share goes out as a chooser whose EXTRA_INTENT is the SEND intent carrying the
		// picture's Uri.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File pic = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try {
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(str(R.string.sjqx_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
			// The text is share_text, a space, then share_url followed by the picture's file name.
			assertEquals(str(R.string.share_text) + " " + str(R.string.share_url) + pic.getName(),
					send.getStringExtra(Intent.EXTRA_TEXT));
			byte[] png = Files.readAllBytes(pic.toPath());
			Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
			// The picture has the chart layout's size in both width and height.
			assertEquals(graph.getWidth(), picture.getWidth());
			assertEquals(graph.getHeight(), picture.getHeight());
		} finally {
			// Cleanup runs even after a failed assertion; directories go deepest first because
			// File.delete removes only empty ones.
			pic.delete();
			if (!hadDir) {
				for (String dir : new String[] {"mnt/sdcard/com.rensaza.csdb.sjzx", "mnt/sdcard", "mnt"}) {
					new File(dir).delete();
				}
			}
		}
	}

	@Test
	public void annualTreeListsTheRegionsThemesAndOpensYearlyCharts() throws Exception {
		// Annual tab for district 5, whose themes differ from those of the progress tab.
		Activity tab = openTab(R.id.radio_button3, 5);
		assertEquals(Arrays.asList("人口", "居民收入", "农业", "地区生产总值", "金融"), themes(tab));
		assertEquals(Arrays.asList("城镇居民人均可支配收入(元)", "农村居民人均纯收入(元)"), openTheme(tab, "居民收入"));
		GraphLayout graph = openChart(tab, "农业", "农林牧渔业总产值(亿元)");
		// The annual reply for category 2031 holds one indicator, read as an object.
		JSONObject zb = reply("ndsj/indicators/2031/" + regionId(5))
				.getJSONObject("Indicatrixs").getJSONObject("indicatrixs");
		assertEquals("农业>农林牧渔业总产值(亿元)", text(graph, R.id.thememc_textView));
		assertSeries(graph, zb, "absolutMean", "absolutList", 0);
		// built again while the chart is shown, as a rotation does: it starts on its tree again
		assertEquals(View.VISIBLE, openTab(R.id.radio_button3, 5).findViewById(R.id.list_layout).getVisibility());
	}

	@Test
	public void districtChosenOnAChartRedrawsItAndBackListsThatDistrictsThemes() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// progress data: the chart's theme opened, then another opened and closed again
		Activity jd = openTab(R.id.radio_button2, 0, 5);
		openTheme(jd, "国内贸易");
		openTheme(jd, "固定资产投资");
		// Tapping the open 固定资产投资 row again closes it, so the chart's theme is not the last theme
		// tapped.
		tapTheme(jd, "固定资产投资");
		// Child 2 of 国内贸易 is its third indicator, the one the redraw below checks as 10321.
		GraphLayout graph = tapIndicator(jd, "国内贸易", 2);
		nextDistrict(jd);
		waitForDialogClosed("progress chart of the next district");
		// After the switch the chart shows indicator 10321 from district 5's reply covering
		// categories 1031 and 1032.
		assertSeries(graph, indicator("jdsj/indicators/1031-1032/" + regionId(5), "10321"), "absolutMean", "absolutList", 0);
		jd.dispatchKeyEvent(back);
		List<String> jdThemes = Arrays.asList("规模以上工业", "固定资产投资", "国内贸易", "地区生产总值", "财政");
		// District 5's progress themes lack 对外贸易, so after back the tree must show the new
		// district's list.
		waitFor("progress themes of the next district", () -> themes(jd).equals(jdThemes));

		// annual data: the chart's theme opened before another
		Activity nd = openTab(R.id.radio_button3, 5, 1);
		openTheme(nd, "居民收入");
		openTheme(nd, "人口");
		graph = tapIndicator(nd, "居民收入", 0);
		nextDistrict(nd);
		waitForDialogClosed("annual chart of the next district");
		assertSeries(graph, indicator("ndsj/indicators/2021-2022/" + regionId(1), "20211"), "absolutMean", "absolutList", 0);
		nd.dispatchKeyEvent(back);
		// District 1's annual themes, which differ from district 5's list checked earlier.
		List<String> ndThemes = Arrays.asList("人口", "居民收入", "地区生产总值", "金融", "外资");
		waitFor("annual themes of the next district", () -> themes(nd).equals(ndThemes));
	}

	@Test
	public void progressRepliesThatAreNotJsonCrashNothing() throws Exception {
		// districts 1, 2, 3 get region ids whose themes, categories or indicators come back as a web page
		String page = "<html>502 Bad Gateway</html>";
		// Real themes and categories for district 0 are fetched first so the rerouted ids can
		// serve them again.
		String themes = reply("jdsj/themes/" + regionId(0)).toString();
		String categories = reply("jdsj/102/categories/" + regionId(0)).toString();
		// p7 answers themes with a web page; p12 and p17 must still list themes, as the loop below
		// waits for them, then p12 gets a web page for the 固定资产投资 categories and p17 real
		// categories but a web page for indicator 1021.
		server.route("jdsj/themes/p7", rest -> DataServer.Reply.html(page));
		server.route("jdsj/themes/p1", rest -> DataServer.Reply.json(themes));
		server.route("jdsj/102/categories/p12", rest -> DataServer.Reply.html(page));
		server.route("jdsj/102/categories/p17", rest -> DataServer.Reply.json(categories));
		server.route("jdsj/indicators/1021/p17", rest -> DataServer.Reply.html(page));
		// Failures on background threads would not fail the test by themselves, so the default
		// handler collects them; the list is synchronized because several threads may add.
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			Activity tab = openTab(R.id.radio_button2, 0, 1, 2, 3);
			MySharedPreferences sp = new MySharedPreferences(context());
			// Region ids are replaced only after the tab has loaded district 0, so only districts
			// 1 to 3 use the rerouted ids.
			sp.setRegionIds(String.join(sp.getSplitFlag(), regionId(0), "p7", "p12", "p17"));
			nextDistrict(tab);
			waitForDialogClosed("themes that are not JSON");
			// Each pass moves to the next district, waits for its themes, then opens 固定资产投资 so
			// that the categories reply (p12) or the indicator reply (p17) is the one that is not
			// JSON.
			for (String step : new String[] {"categories", "indicators"}) {
				nextDistrict(tab);
				waitFor("themes", () -> adapter(tab).getGroupCount() > 0);
				tapTheme(tab, "固定资产投资");
				waitForDialogClosed(step + " that are not JSON");
			}
		} finally {
			// Restored in finally so later tests run with the previous handler.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// An empty list prints as "[]", and any crash collected shows in the failure message.
		assertEquals("[]", crashes.toString());
	}
}
