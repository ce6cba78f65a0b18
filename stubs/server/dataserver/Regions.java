/*
 * Stand-in for the statistics server's region list (shared/SERVER.md "Region list"), which the
 * district panel downloads: regions -> {"regions":[{"name":"渝中区","id":"500103"}, ..]}, each
 * district of data/regions.tsv with its region id, in the file's order.
 */
package dataserver;

import dataserver.DataServer.Reply;

import java.util.ArrayList;
import java.util.List;

final class Regions {
	private Regions() {
	}

	static void register(DataServer s) {
		s.route("regions", rest -> {
			List<String> items = new ArrayList<>();
			for (String[] row : Data.rows("regions.tsv")) {
				items.add(Json.obj("name", Json.str(row[0]), "id", Json.str(row[1])));
			}
			return Reply.json(Json.obj("regions", Json.arr(items)));
		});
	}
}
