/*
 * Stand-in for the statistics server's latest releases service (shared/SERVER.md "Latest
 * releases"): zxfb/{regionId} lists the region's indicators of its newest period, from
 * data/zxfb.tsv, with the year-on-year change computed against the same period a year before.
 */
package dataserver;

import dataserver.DataServer.Reply;

import java.util.ArrayList;
import java.util.List;

final class Zxfb {
	private Zxfb() {
	}

	static void register(DataServer s) {
		s.route("zxfb/", rest -> newest(Json.decode(rest)));
	}

	/** zxfb.tsv columns: region, indicator, unit, year, month, value (empty: not published). */
	static Reply newest(String region) {
		List<String[]> rows = new ArrayList<>();
		int newest = -1;
		for (String[] row : Data.rows("zxfb.tsv")) {
			if (row[0].equals(region)) {
				rows.add(row);
				newest = Math.max(newest, period(row));
			}
		}
		if (rows.isEmpty()) {
			return Reply.error("unknown region: " + region);
		}
		List<String> items = new ArrayList<>();
		for (String[] row : rows) {
			if (period(row) != newest) {
				continue;
			}
			String date = row[3] + "年" + row[4] + "月度累计";
			List<String> pairs = new ArrayList<>(List.of("indicatrixDate", Json.str(date),
					"indicatrixValueAbs", Json.str(row[5] + row[2])));
			String older = valueOf(rows, row[1], newest - 100);
			if (!row[5].isEmpty() && older != null && Double.parseDouble(older) != 0) {
				double change = (Double.parseDouble(row[5]) / Double.parseDouble(older) - 1) * 100;
				pairs.add("indicatrixValueTongbi");
				pairs.add(String.valueOf(Math.round(change * 10) / 10.0));
			}
			items.add(Json.obj("indicatrixName", Json.str(row[1]),
					"indicatrixNewsValuePairs", Json.obj(pairs.toArray(new String[0]))));
		}
		return Reply.json(Json.obj("NewestData", Json.arr(items)));
	}

	/** year * 100 + month */
	private static int period(String[] row) {
		return Integer.parseInt(row[3]) * 100 + Integer.parseInt(row[4]);
	}

	/** The indicator's value in that period, or null when there is none. */
	private static String valueOf(List<String[]> rows, String indicator, int period) {
		for (String[] row : rows) {
			if (row[1].equals(indicator) && period(row) == period && !row[5].isEmpty()) {
				return row[5];
			}
		}
		return null;
	}
}
