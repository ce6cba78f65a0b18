/*
 * Part of the data server stand-in (stubs/server): reads its data files.
 */
package dataserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the tab-separated data files of stubs/server/data (on the class path as /data/). */
public final class Data {
	private Data() {
	}

	/** The rows of a file, each split at tabs; blank lines and lines starting with # are skipped. */
	public static List<String[]> rows(String file) {
		InputStream in = Data.class.getResourceAsStream("/data/" + file);
		if (in == null) {
			throw new IllegalStateException("no data file " + file);
		}
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (!line.isBlank() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
