/*
 * Stand-in for the statistics server's town data (镇街数据, QueryJqdbActivity) and county data
 * (区县数据, QueryJzsjActivity) tables (shared/SERVER.md "Town data", "County data"). Replies are
 * computed from towns.tsv/town_indicators.tsv and counties.tsv/county_indicators.tsv.
 */
package dataserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dataserver.DataServer.Reply;

final class Tables {
	private Tables() {
	}

	private static final Pattern PERIOD = Pattern.compile("(\\d{4})年(?:(\\d{1,2})(月|季度))?");

	static void register(DataServer s) {
		// strings jqdb_service_type_all, jqdb_service_part2, jqdb_service_with_type
		s.route("jqdb/newest", rest -> {
			List<String> types = townTypes();
			return Reply.json(Json.obj("datatype", strs(types), "datatypeArray", townType(types.get(0))));
		});
		s.route("jqdb/period/", rest -> {
			String period = Json.decode(rest);
			for (String type : townTypes()) {
				if (townPeriods(type).contains(period)) {
					return Reply.json(townTable(type, period));
				}
			}
			return Reply.error("没有" + period + "的镇街数据");
		});
		s.route("jqdb/type/", rest -> {
			String type = Json.decode(rest);
			if (!townTypes().contains(type)) {
				return Reply.error("没有“" + type + "”类型的镇街数据");
			}
			return Reply.json(townType(type));
		});
		// strings jzsj_service_part1, jzsj_service_part2
		s.route("jzsj/newest", rest -> {
			List<String> periods = countyPeriods();
			return Reply.json(Json.obj("bgq", strs(periods), "data", countyTable(periods.get(0), true)));
		});
		s.route("jzsj/period/", rest -> {
			String period = Json.decode(rest);
			if (!countyPeriods().contains(period)) {
				return Reply.error("没有" + period + "的区县数据");
			}
			return Reply.json(countyTable(period, false));
		});
	}

	/** The data types in the order town_indicators.tsv first names them. */
	private static List<String> townTypes() {
		return new ArrayList<>(distinct(column(Data.rows("town_indicators.tsv"), 0)));
	}

	/** A type's periods, newest first. */
	private static List<String> townPeriods(String type) {
		List<String> periods = new ArrayList<>();
		for (String[] r : Data.rows("towns.tsv")) {
			if (r[0].equals(type)) {
				periods.add(r[1]);
			}
		}
		return newestFirst(periods);
	}

	/** {"bgq":[periods], "data":{table of the newest period}} for a type. */
	private static String townType(String type) {
		List<String> periods = townPeriods(type);
		return Json.obj("bgq", strs(periods), "data", townTable(type, periods.get(0)));
	}

	/** {"region":[towns], "data":[[names],[units],[town row]..]} */
	private static String townTable(String type, String period) {
		List<String> names = new ArrayList<>();
		List<String> units = new ArrayList<>();
		for (String[] r : Data.rows("town_indicators.tsv")) {
			if (r[0].equals(type)) {
				names.add(r[1]);
				units.add(r[2]);
			}
		}
		List<String> towns = new ArrayList<>();
		List<String> rows = new ArrayList<>();
		rows.add(strs(names));
		rows.add(strs(units));
		for (String[] r : Data.rows("towns.tsv")) {
			if (r[0].equals(type) && r[1].equals(period)) {
				towns.add(Json.str(r[2]));
				rows.add(strs(List.of(r).subList(3, r.length)));
			}
		}
		return Json.obj("region", Json.arr(towns), "data", Json.arr(rows));
	}

	private static List<String> countyPeriods() {
		return newestFirst(column(Data.rows("counties.tsv"), 0));
	}

	/**
	 * {"region":[counties], "indicatrix":[names], ("unit":[units],) "data":[[county row]..]}, the
	 * counties as regions.tsv names them.
	 */
	private static String countyTable(String period, boolean withUnits) {
		List<String> counties = column(Data.rows("regions.tsv"), 0);
		List<String> rows = new ArrayList<>();
		for (String county : counties) {
			for (String[] r : Data.rows("counties.tsv")) {
				if (r[0].equals(period) && r[1].equals(county)) {
					rows.add(strs(List.of(r).subList(2, r.length)));
				}
			}
		}
		List<String[]> indicators = Data.rows("county_indicators.tsv");
		String region = strs(counties);
		String names = strs(column(indicators, 0));
		String data = Json.arr(rows);
		return withUnits ? Json.obj("region", region, "indicatrix", names, "unit", strs(column(indicators, 1)), "data", data)
				: Json.obj("region", region, "indicatrix", names, "data", data);
	}

	/** Distinct periods sorted by year, then month or quarter, newest first. */
	private static List<String> newestFirst(List<String> periods) {
		List<String> list = new ArrayList<>(distinct(periods));
		list.sort(Comparator.comparingInt(Tables::periodKey).reversed());
		return list;
	}

	private static int periodKey(String period) {
		Matcher m = PERIOD.matcher(period);
		if (!m.find()) {
			return 0;
		}
		int part = m.group(2) == null ? 12 : Integer.parseInt(m.group(2)) * (m.group(3).equals("季度") ? 3 : 1);
		return Integer.parseInt(m.group(1)) * 100 + part;
	}

	private static List<String> column(List<String[]> rows, int i) {
		List<String> list = new ArrayList<>();
		for (String[] r : rows) {
			list.add(r[i]);
		}
		return list;
	}

	private static Set<String> distinct(List<String> list) {
		return new LinkedHashSet<>(list);
	}

	private static String strs(List<String> list) {
		List<String> items = new ArrayList<>();
		for (String s : list) {
			items.add(Json.str(s));
		}
		return Json.arr(items);
	}
}
