/*
 * Stands in for the statistics server's publicity page (QueryGlActivity, shared/SERVER.md
 * "Statistics publicity"): an HTML page at gl_service_part listing the articles of
 * data/publicity.tsv, newest first, each linking to its own page, which links back to the list
 * and to the next older article.
 */
package dataserver;

import dataserver.DataServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Publicity {
	private Publicity() {
	}

	private static final String FILE = "publicity.tsv";
	private static final int ID = 0, DATE = 1, TITLE = 2, TEXT = 3;

	static void register(DataServer s) {
		s.route("publicity/", Publicity::page);
	}

	private static Reply page(String rest) {
		List<String[]> rows = new ArrayList<>(Data.rows(FILE));
		rows.sort(Comparator.comparing((String[] r) -> r[DATE]).reversed());
		if (rest.isEmpty()) {
			StringBuilder body = new StringBuilder("<h2>统计宣传</h2><ul>");
			for (String[] r : rows) {
				body.append("<li><a href=\"item/").append(r[ID]).append("\">").append(esc(r[TITLE]))
						.append("</a> ").append(r[DATE]).append("</li>");
			}
			return Reply.html(html("统计宣传", body.append("</ul>").toString()));
		}
		if (rest.startsWith("item/")) {
			String id = rest.substring("item/".length());
			for (int i = 0; i < rows.size(); i++) {
				String[] r = rows.get(i);
				if (r[ID].equals(id)) {
					StringBuilder body = new StringBuilder("<h2>").append(esc(r[TITLE])).append("</h2><p>")
							.append(r[DATE]).append("</p><p>").append(esc(r[TEXT])).append("</p>");
					if (i + 1 < rows.size()) {
						String[] older = rows.get(i + 1);
						body.append("<p><a href=\"").append(older[ID]).append("\">")
								.append(esc(older[TITLE])).append("</a></p>");
					}
					body.append("<p><a href=\"../\">返回列表</a></p>");
					return Reply.html(html(r[TITLE], body.toString()));
				}
			}
			return Reply.error("unknown article: " + id);
		}
		return Reply.error("no such page: " + rest);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
