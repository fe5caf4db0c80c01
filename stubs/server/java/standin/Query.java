/*
 * Splits the raw query at '&' and '=', decoding each side, with the last of repeated names kept;
 * body reads the whole request body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parameters of a stand-in request: the query string, decoded in the given charset. */
public final class Query {
	private Query() {
	}

	public static Map<String, String> of(HttpExchange exchange, String charset) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return params;
	}

	public static Map<String, String> of(HttpExchange exchange) throws UnsupportedEncodingException {
		return of(exchange, "UTF-8");
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}
}
