/*
 * Stands in for the statistics server's company directory (QuerySsmlActivity, shared/SERVER.md
 * "Company directory"): the trades and areas with their company counts, the companies of all, of
 * one trade or of one area, and the live search by word within them, from data/companies.tsv.
 * Url parts are the strings ssml_service_trades, ssml_service_areas, ssml_service_part2,
 * ssml_search_gettype and ssml_search_withtype.
 */
package dataserver;

import dataserver.DataServer.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Companies {
	private Companies() {
	}

	private static final String FILE = "companies.tsv";
	private static final int NAME = 0, ADDRESS = 1, TRADE = 2, AREA = 3;
	/** type + ssml_search_gettype + name */
	private static final Pattern OF_TYPE = Pattern.compile("(\\d+)/type/([^/]*)");
	/** type + ssml_search_withtype + name + "/" + word */
	private static final Pattern SEARCH = Pattern.compile("(\\d+)/search/([^/]*)/([^/]*)");

	static void register(DataServer s) {
		s.route("ssml/trades", rest -> rest.isEmpty() ? counts("trades", TRADE) : Reply.error("no such service: " + rest));
		s.route("ssml/areas", rest -> rest.isEmpty() ? counts("areas", AREA) : Reply.error("no such service: " + rest));
		s.route("ssml/companies/", Companies::companies);
	}

	/** {"trades":["name_count", ..]}: each trade (or area) once, in data order, with its companies' count. */
	private static Reply counts(String key, int column) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String[] row : Data.rows(FILE)) {
			counts.merge(row[column], 1, Integer::sum);
		}
		List<String> items = new ArrayList<>();
		counts.forEach((name, n) -> items.add(Json.str(name + "_" + n)));
		return Reply.json(Json.obj(key, Json.arr(items)));
	}

	private static Reply companies(String rest) {
		Matcher m = OF_TYPE.matcher(rest);
		if (m.matches()) {
			return list(m.group(1), Json.decode(m.group(2)), "");
		}
		m = SEARCH.matcher(rest);
		if (m.matches()) {
			return list(m.group(1), Json.decode(m.group(2)), Json.decode(m.group(3)));
		}
		if (rest.isEmpty() || rest.contains("/")) {
			return Reply.error("no such service: " + rest);
		}
		// type 0's live search: the word alone, among all companies
		return list("0", "all", Json.decode(rest));
	}

	/** The companies of type 0 (all), 1 (trade name) or 2 (area name) whose name holds word. */
	private static Reply list(String type, String name, String word) {
		int column;
		switch (type) {
		case "0":
			// every company: the app sends "all"
			column = -1;
			break;
		case "1":
			column = TRADE;
			break;
		case "2":
			column = AREA;
			break;
		default:
			return Reply.error("unknown type: " + type);
		}
		List<String[]> rows = Data.rows(FILE);
		if (column >= 0 && rows.stream().noneMatch(r -> r[column].equals(name))) {
			return Reply.error("unknown " + (column == TRADE ? "trade" : "area") + ": " + name);
		}
		List<String> items = new ArrayList<>();
		for (String[] row : rows) {
			if ((column < 0 || row[column].equals(name)) && row[NAME].contains(word)) {
				items.add(Json.obj("cname", Json.str(row[NAME]), "caddress", Json.str(row[ADDRESS])));
			}
		}
		return Reply.json(Json.arr(items));
	}
}
