/*
 * Callers get a plain String and can tell failure only by the empty result, since every error is
 * logged and swallowed here; the connection is always disconnected in finally.
 */
package com.rensaza.csdb.sjzx.utils.download;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器下载数据：GET the url and return the body as UTF-8 text, "" on any failure.
 */
public class DownloadUtils {
	private static final String TAG = "DownloadUtils";
	/** Callers give up after 5 s, so connecting and reading are bounded below that. */
	private static final int TIMEOUT_MS = 4000;

	private Context context;
	private String url;

	public DownloadUtils(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public String downloadData() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// A non-200 reply, such as 404, returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The body is copied in 4096-byte chunks until read returns -1 at the end of the
			// stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding only after the whole body is read keeps intact any multi-byte UTF-8
			// character split across chunks.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url, e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
