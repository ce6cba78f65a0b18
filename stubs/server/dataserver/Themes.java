/*
 * Stand-in for the statistics server's progress data, annual data and indicator search services
 * (shared/SERVER.md "Progress data and annual data", "Indicator search"). Every reply is computed
 * from the data files themes.tsv, theme_categories.tsv, theme_indicators.tsv, theme_series.tsv
 * (the city's series) and theme_regions.tsv (each district's share of the totals and level of
 * per-head figures).
 */
package dataserver;

import dataserver.DataServer.Reply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Themes {
	private Themes() {
	}

	/** Periods a series shows: a year of months, two years of quarters, six years. */
	private static final int MONTHS = 12, QUARTERS = 8, YEARS = 6;

	static void register(DataServer s) {
		// progress data (jd) and annual data (nd):
		// themes/REGION, THEME/categories/REGION, indicators/CAT-CAT/REGION
		s.route("jdsj/", rest -> data("jd", rest));
		s.route("ndsj/", rest -> data("nd", rest));
		// search?word=WORD&region=REGION
		s.route("search?word=", Themes::search);
	}

	private static Reply data(String kind, String rest) {
		String[] p = rest.split("/", -1);
		if (p.length == 2 && p[0].equals("themes")) {
			return themes(kind, p[1]);
		}
		if (p.length == 3 && p[1].equals("categories")) {
			return categories(kind, Json.decode(p[0]), p[2]);
		}
		if (p.length == 3 && p[0].equals("indicators")) {
			return indicators(kind, Json.decode(p[1]), p[2]);
		}
		return Reply.error("no such service: " + rest);
	}

	private static Reply themes(String kind, String region) {
		String[] r = region(region);
		if (r == null) {
			return Reply.error("unknown region " + region);
		}
		List<String> themes = new ArrayList<>();
		for (String[] t : Data.rows("themes.tsv")) {
			if (t[0].equals(kind) && covers(t, region)) {
				themes.add(Json.obj("themeid", Json.str(t[1]), "themeName", Json.str(t[2])));
			}
		}
		return Reply.json(Json.obj("Themes", Json.obj("themes", Json.arr(themes))));
	}

	private static Reply categories(String kind, String themeId, String region) {
		String[] r = region(region);
		if (r == null) {
			return Reply.error("unknown region " + region);
		}
		if (theme(kind, themeId, region) == null) {
			return Reply.error("unknown theme " + themeId);
		}
		List<String> cats = new ArrayList<>();
		for (String[] c : Data.rows("theme_categories.tsv")) {
			if (c[1].equals(themeId)) {
				cats.add(Json.obj("categoryId", Json.str(c[0]), "categoryName", Json.str(c[2])));
			}
		}
		return Reply.json(Json.obj("Categories", Json.obj("categories", oneOrArray(cats))));
	}

	private static Reply indicators(String kind, String categoryIds, String region) {
		String[] r = region(region);
		if (r == null) {
			return Reply.error("unknown region " + region);
		}
		List<String> ids = Arrays.asList(categoryIds.split("-"));
		List<String> found = new ArrayList<>();
		for (String[] c : Data.rows("theme_categories.tsv")) {
			if (ids.contains(c[0]) && theme(kind, c[1], region) != null) {
				found.add(c[0]);
			}
		}
		if (found.size() != ids.size()) {
			return Reply.error("unknown category " + categoryIds);
		}
		List<String> items = new ArrayList<>();
		for (String[] i : Data.rows("theme_indicators.tsv")) {
			if (ids.contains(i[1])) {
				items.add(indicator(i, r, null));
			}
		}
		return Reply.json(Json.obj("Indicatrixs", Json.obj("indicatrixs", oneOrArray(items))));
	}

	/** Indicators of the region's themes, progress and annual, whose name holds the word. */
	private static Reply search(String rest) {
		int at = rest.indexOf("&region=");
		if (at < 0) {
			return Reply.error("no region");
		}
		String word = Json.decode(rest.substring(0, at)).trim();
		String region = rest.substring(at + "&region=".length());
		String[] r = region(region);
		if (r == null) {
			return Reply.error("unknown region " + region);
		}
		if (word.isEmpty()) {
			return Reply.error("no word");
		}
		List<String> items = new ArrayList<>();
		for (String[] i : Data.rows("theme_indicators.tsv")) {
			String[] c = category(i[1]);
			if (i[2].contains(word) && theme(null, c[1], region) != null) {
				items.add(indicator(i, r, c[2]));
			}
		}
		return Reply.json(Json.obj("Indicatrixs", Json.obj("indicatrixs", Json.arr(items))));
	}

	/** One indicator with its series for the region (row of theme_regions.tsv). */
	private static String indicator(String[] i, String[] region, String categoryName) {
		String[] c = category(i[1]);
		String[] theme = theme(null, c[1], region[0]);
		String[] s = null;
		for (String[] row : Data.rows("theme_series.tsv")) {
			if (row[0].equals(i[0])) {
				s = row;
			}
		}
		double factor = Double.parseDouble(region[i[4].equals("level") ? 2 : 1]);
		String[] raw = s[3].split(",");
		int perYear = s[1].equals("M") ? 12 : s[1].equals("Q") ? 4 : 1;
		int shown = s[1].equals("M") ? MONTHS : s[1].equals("Q") ? QUARTERS : YEARS;
		String[] start = s[2].split("-");
		int first = Integer.parseInt(start[0]) * perYear + (perYear == 1 ? 0 : Integer.parseInt(start[1]) - 1);
		Double[] abs = new Double[raw.length];
		for (int k = 0; k < raw.length; k++) {
			abs[k] = raw[k].equals("-") ? null : Double.parseDouble(raw[k]) * factor;
		}
		List<String> absPairs = new ArrayList<>(), tbPairs = new ArrayList<>();
		List<Double> absShown = new ArrayList<>(), tbShown = new ArrayList<>();
		int from = Math.max(0, raw.length - shown);
		for (int k = from; k < raw.length; k++) {
			int period = first + k;
			String year = String.valueOf(period / perYear);
			String sub = perYear == 1 ? null : String.valueOf(period % perYear + 1);
			Double tb = k >= perYear && abs[k] != null && abs[k - perYear] != null && abs[k - perYear] != 0
					? (abs[k] / abs[k - perYear] - 1) * 100 : null;
			absPairs.add(pair(year, sub, abs[k] == null ? "-" : num(abs[k], 2)));
			tbPairs.add(pair(year, sub, tb == null ? "-" : num(tb, 1)));
			absShown.add(abs[k]);
			tbShown.add(tb);
		}
		List<String> fields = new ArrayList<>(Arrays.asList(
				"indicatrixId", Json.str(i[0]), "indicatrixName", Json.str(i[2]),
				"themename", Json.str(theme[2]), "indicatrixdesc", Json.str(i[5]),
				"statisticalrange", Json.str(i[6])));
		if (!i[3].equals("tb")) {
			fields.addAll(Arrays.asList("absolutMean", Json.str(mean(absShown, 2, "")),
					"absolutList", series(absShown, absPairs, first + from, perYear, 2)));
		}
		if (!i[3].equals("abs")) {
			fields.addAll(Arrays.asList("tongBiMean", Json.str(mean(tbShown, 1, "%")),
					"tongBiList", series(tbShown, tbPairs, first + from, perYear, 1)));
		}
		if (categoryName != null) {
			fields.addAll(Arrays.asList("cacategoryname", Json.str(categoryName)));
		}
		return Json.obj(fields.toArray(new String[0]));
	}

	/** A series: its newest value with the period it belongs to, and every period's value. */
	private static String series(List<Double> values, List<String> pairs, int firstPeriod, int perYear, int scale) {
		int k = values.size() - 1;
		while (k > 0 && values.get(k) == null) {
			k--;
		}
		int period = firstPeriod + k;
		int year = period / perYear;
		String desc = perYear == 12 ? year + "年" + (period % 12 + 1) + "月"
				: perYear == 4 ? year + "年" + (period % 4 + 1) + "季度" : year + "年";
		return Json.obj("newestData", Json.str(values.get(k) == null ? "-" : num(values.get(k), scale)),
				"newestDataDesc", Json.str(desc), "nameValuePair", Json.arr(pairs));
	}

	private static String pair(String year, String sub, String value) {
		return sub == null ? Json.obj("year", Json.str(year), "value", Json.str(value))
				: Json.obj("year", Json.str(year), "monthOrQuarter", Json.str(sub), "value", Json.str(value));
	}

	private static String mean(List<Double> values, int scale, String unit) {
		double sum = 0;
		int n = 0;
		for (Double v : values) {
			if (v != null) {
				sum += v;
				n++;
			}
		}
		return "均值 " + (n == 0 ? "-" : num(sum / n, scale) + unit);
	}

	private static String num(double v, int scale) {
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** One object when there is one item, else an array (the server's shapes). */
	private static String oneOrArray(List<String> items) {
		return items.size() == 1 ? items.get(0) : Json.arr(items);
	}

	/** The region's row of theme_regions.tsv, or null when regions.tsv does not name it. */
	private static String[] region(String id) {
		boolean known = false;
		for (String[] r : Data.rows("regions.tsv")) {
			known |= r[1].equals(id);
		}
		for (String[] r : Data.rows("theme_regions.tsv")) {
			if (known && r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	/** The theme's row when it is of that kind (any when null) and the region has it. */
	private static String[] theme(String kind, String id, String region) {
		for (String[] t : Data.rows("themes.tsv")) {
			if (t[1].equals(id) && (kind == null || t[0].equals(kind)) && covers(t, region)) {
				return t;
			}
		}
		return null;
	}

	private static boolean covers(String[] theme, String region) {
		return theme[3].equals("*") || Arrays.asList(theme[3].split(",")).contains(region);
	}

	private static String[] category(String id) {
		for (String[] c : Data.rows("theme_categories.tsv")) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		throw new IllegalStateException("no category " + id);
	}
}
