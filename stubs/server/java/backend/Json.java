// Stand-in for the app's backend server: a tiny JSON writer (the plain JDK has no JSON library).
package backend;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

final class Json {

	private Json() {
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		return with(new LinkedHashMap<>(), kv);
	}

	/** Puts the key, value pairs into m and returns it. */
	static Map<String, Object> with(Map<String, Object> m, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String write(Object o) {
		if (o == null || o instanceof Boolean || o instanceof Integer || o instanceof Long) {
			return String.valueOf(o);
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return Double.isFinite(d) ? String.valueOf(d) : "0";
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).entrySet().stream().map(e -> quote(String.valueOf(e.getKey())) + ":" + write(e
					.getValue())).collect(Collectors.joining(",", "{", "}"));
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
		}
		return quote(o.toString());
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}
}
