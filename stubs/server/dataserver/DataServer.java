/*
 * Stand-in for the statistics data server the app reads its figures from (shared/SERVER.md),
 * which cannot be had. A JDK-only HTTP server on this machine that computes every reply from the
 * request and the small data files in stubs/server/data. Start it with the README's command;
 * tests start the same server in-process.
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DataServer {
	/** The port that string online_android_url names. */
	public static final int PORT = 8765;
	/** The path that string online_android_url names. */
	public static final String ROOT = "/sjzx/";

	/** Answers one request: rest is what follows the route's prefix, still URL-encoded. */
	public interface Handler {
		Reply reply(String rest) throws Exception;
	}

	/** A reply body and its content type. */
	public static final class Reply {
		final String body;
		final String type;

		Reply(String body, String type) {
			this.body = body;
			this.type = type;
		}

		public static Reply json(String body) {
			return new Reply(body, "application/json; charset=utf-8");
		}

		public static Reply html(String body) {
			return new Reply(body, "text/html; charset=utf-8");
		}

		public static Reply error(String text) {
			return json("{\"error\":" + Json.str(text) + "}");
		}
	}

	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final List<String> prefixes = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();
	private HttpServer server;
	/**
	 * Tests: the next reply to a path held here comes late, as from a slow server: its headers at
	 * once, then a space a second (JSON allows it) until the latch opens, then its body.
	 */
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

	/** Routes requests whose path below ROOT starts with prefix; the longest prefix wins. */
	public void route(String prefix, Handler handler) {
		prefixes.add(prefix);
		handlers.add(handler);
	}

	public static DataServer start(int port) throws IOException {
		DataServer s = new DataServer();
		Regions.register(s);
		Zxfb.register(s);
		Tables.register(s);
		Themes.register(s);
		Companies.register(s);
		Publicity.register(s);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext(ROOT, s::handle);
		// requests are answered side by side, so a held reply keeps back no other
		s.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "data server");
			t.setDaemon(true);
			return t;
		}));
		s.server.start();
		return s;
	}

	/** The paths below ROOT asked for so far, oldest first. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String path = uri.substring(ROOT.length()) + (query == null ? "" : "?" + query);
		CountDownLatch hold = held.remove(path);
		requests.add(path);
		int best = -1;
		for (int i = 0; i < prefixes.size(); i++) {
			if (path.startsWith(prefixes.get(i))
					&& (best < 0 || prefixes.get(i).length() > prefixes.get(best).length())) {
				best = i;
			}
		}
		Reply reply;
		int status = 200;
		try {
			if (best < 0) {
				status = 404;
				reply = Reply.error("no such service: " + path);
			} else {
				reply = handlers.get(best).reply(path.substring(prefixes.get(best).length()));
			}
		} catch (Exception e) {
			status = 500;
			reply = Reply.error(String.valueOf(e));
		}
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(status, hold == null ? body.length : 0);
		try (OutputStream out = exchange.getResponseBody()) {
			while (hold != null && !hold.await(1, TimeUnit.SECONDS)) {
				out.write(' ');
				out.flush();
			}
			out.write(body);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("data server on http://localhost:" + port + ROOT);
	}
}
