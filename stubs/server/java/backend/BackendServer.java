// Stand-in for the app's backend server (the real one can't be had): an HTTP server on port 80 of
// -Dbackend.address (default 127.0.0.1) that answers every /api/ call of the app from the in-memory Store
// and serves media under /social/<relative path> on every host name (and the intro clip at
// v.iask.com/v_play_ipad.php). Run: java backend.BackendServer
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {

	static final String COOKIE = "zalrilin_session";

	interface Api {
		Object call(Req r);
	}

	/** Ends a call with a status other than 200 (101 not logged in, 107 self, 108 coins, 116 official). */
	static final class ApiError extends RuntimeException {
		final int status;

		ApiError(int status, String des) {
			super(des);
			this.status = status;
		}
	}

	private static BackendServer running;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Api> routes = new HashMap<>();
	private volatile Store store = new Store();

	private BackendServer(InetSocketAddress address) throws IOException {
		AccountApi.register(routes);
		VideoApi.register(routes);
		SocialApi.register(routes);
		http = HttpServer.create(address, 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized BackendServer start() {
		if (running == null) {
			try {
				running = new BackendServer(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"),
						80));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	/** Back to the seed data, sessions included (for tests). */
	public static synchronized void reset() {
		start().store = new Store();
	}

	/** The live state, for tests that assert on it. */
	public static Store store() {
		return start().store;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on " + System.getProperty("backend.address", "127.0.0.1") + ":80");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Store s = store;
			if (path.startsWith("/social/")) {
				byte[] data;
				synchronized (s) {
					data = s.media.get(decode(path.substring("/social".length()), false));
				}
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path
						.endsWith(".mp4") ? "video/mp4" : path.endsWith(".zip") ? "application/zip"
								: "application/octet-stream";
				send(ex, data == null ? 404 : 200, data == null ? "text/plain" : type, data == null ? "not found"
						.getBytes(StandardCharsets.UTF_8) : data);
				return;
			}
			if (path.equals("/v_play_ipad.php")) { // v.iask.com: the login screen's intro clip
				send(ex, 200, "video/mp4", Media.mp4(0));
				return;
			}
			Api api = path.startsWith("/api/") ? routes.get(path.substring(5).replaceAll("/+$", "")) : null;
			if (api == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(s, ex);
			String body;
			synchronized (s) {
				body = r.reply(api);
			}
			if (r.setCookie != null) {
				ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
			}
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}

	/**
	 * Percent-decoding (UTF-8) of raw request text, whose chars are the bytes as sent (ISO-8859-1); leaves bad
	 * escapes alone; '+' is a space only in form bodies.
	 */
	static String decode(String s, boolean form) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(form && c == '+' ? ' ' : c);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** One API call: its parameters (query, form or multipart), files, and the calling member. */
	static final class Req {
		final Store s;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, Object> extra = new LinkedHashMap<>();
		final String host;
		Store.User me;
		String setCookie;

		Req(Store s, HttpExchange ex) throws IOException {
			this.s = s;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				fields(query, false);
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (type.startsWith("multipart/") && b.find()) {
				multipart(body, b.group(1));
			} else if (body.length > 0) {
				fields(new String(body, StandardCharsets.ISO_8859_1), true);
			}
			String cookie = null;
			for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
				Matcher m = Pattern.compile("(?:^|;)\\s*" + COOKIE + "=([^;]*)").matcher(line);
				if (m.find()) {
					cookie = m.group(1).trim();
				}
			}
			String token = str("zalrilin_token");
			Store.User byForm = s.bySession(token);
			if (byForm != null && byForm.id == lng("userID", -1)) {
				me = byForm;
				if (!token.equals(cookie)) {
					session(token);
				}
			} else {
				me = s.bySession(cookie);
			}
		}

		private void fields(String raw, boolean form) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(decode(k, form), decode(v, form));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delim, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (name.find()) {
					if (head.contains("filename=")) {
						files.put(name.group(1), content);
					} else {
						p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (data[i + j] != part[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		/** Sets (null: empties) the session cookie for all hosts under the last label (api.example, social.example). */
		void session(String token) {
			int dot = host.lastIndexOf('.');
			String domain = dot > 0 && !host.matches("[\\d.]+") ? "; Domain=" + host.substring(dot) : "";
			setCookie = COOKIE + "=" + (token == null ? "" : token) + domain + "; Path=/";
		}

		String reply(Api api) {
			Map<String, Object> env = Json.obj("status", 200, "des", "success", "notReadNums", null, "result", null);
			try {
				env.put("result", api.call(this));
			} catch (ApiError e) {
				env.put("status", e.status);
				env.put("des", e.getMessage());
			}
			env.put("notReadNums", s.unread(me));
			env.putAll(extra);
			return Json.write(env);
		}

		/** A parameter, or null when absent, blank or the text "null". */
		String str(String k) {
			String v = p.get(k);
			return v == null || v.isBlank() || v.equals("null") ? null : v;
		}

		String text(String k) {
			String v = str(k);
			return v == null ? "" : v.trim();
		}

		long lng(String k, long def) {
			try {
				return Long.parseLong(text(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int num(String k, int def) {
			return (int) lng(k, def);
		}

		/** The calling member; 101 when the call carries no valid session. */
		Store.User user() {
			if (me == null) {
				throw new ApiError(101, "请先登录");
			}
			return me;
		}

		Store.User other(String k) {
			return found(s.user(lng(k, -1)), "用户不存在");
		}

		Store.Video video(String k) {
			Store.Video v = s.videos.get(lng(k, -1));
			return found(v == null || v.deleted ? null : v, "视频不存在");
		}

		/** x; status 102 with this text when it is null. */
		static <T> T found(T x, String des) {
			if (x == null) {
				throw new ApiError(102, des);
			}
			return x;
		}

		/** The numbers of a comma-separated parameter (-1 for a part that is none). */
		List<Long> ids(String k) {
			List<Long> out = new ArrayList<>();
			for (String n : text(k).split(",")) {
				try {
					out.add(Long.parseLong(n.trim()));
				} catch (NumberFormatException e) {
					out.add(-1L);
				}
			}
			return out;
		}

		/** One page (pageIndex from 1) of the list, each item shaped by f. */
		<T> List<Object> page(List<T> all, Function<T, Object> f, int defaultSize) {
			int size = num("pageSize", defaultSize);
			size = size > 0 ? size : defaultSize;
			return all.stream().skip((Math.max(num("pageIndex", 1), 1) - 1L) * size).limit(size).map(f).collect(
					Collectors.toList());
		}

		/** One page of members as member lists show them to the caller. */
		List<Object> people(List<Store.User> all) {
			return page(all, x -> s.person(x, me), 10);
		}
	}
}
