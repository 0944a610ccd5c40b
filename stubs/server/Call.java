// Stands in for the app's dating server (not rebuilt): one request as the server reads it (query,
// form, JSON or multipart body, cookies) and what it answers besides the body (Set-Cookie).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

class Call {
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final ObjectMapper JSON = new ObjectMapper();

	final ApiServer server;
	final Store store;
	final String path;
	final byte[] body;
	final String contentType;
	/** Query, form and JSON-body parameters (null values left out). */
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, String> cookies = new HashMap<String, String>();
	final List<String> setCookies = new ArrayList<String>();
	/** The session's account, set by the server before dispatch; null without a valid session. */
	Store.Account me;

	Call(ApiServer server, HttpExchange ex) throws IOException {
		this.server = server;
		store = server.store;
		path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery());
		body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		contentType = type == null ? "" : type;
		if (contentType.contains("x-www-form-urlencoded")) {
			parseForm(new String(body, UTF8));
		} else if (body.length > 0 && body[0] == '{') {
			@SuppressWarnings("unchecked")
			Map<String, Object> json = JSON.readValue(body, Map.class);
			for (Map.Entry<String, Object> e : json.entrySet())
				if (e.getValue() != null)
					params.put(e.getKey(), String.valueOf(e.getValue()));
		}
		// "session=a;__uqthread=b", "session=a;", "__uqthread=" or an empty header
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null)
			for (String header : cookieHeaders)
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0)
						cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	String p(String key) {
		return params.get(key);
	}

	/** The parameter as an int; 0 when absent or not a number. */
	int i(String key) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The content of the multipart part with this name, or null. */
	byte[] part(String name) {
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
		// Latin-1 keeps one char per byte, so indexes in text are indexes in body.
		String text = new String(body, LATIN1);
		for (int i = text.indexOf(boundary); i >= 0;) {
			int headEnd = text.indexOf("\r\n\r\n", i);
			int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd);
			if (next < 0)
				return null;
			if (text.substring(i, headEnd).contains("name=\"" + name + "\""))
				return Arrays.copyOfRange(body, headEnd + 4, next);
			i = next + 2;
		}
		return null;
	}

	void setCookie(String name, String value) {
		setCookies.add(name + "=" + value + "; Path=/");
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** A success reply of a logged-in call, with the given keys. */
	static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = obj("is_error", 0, "is_logged", 1);
		m.putAll(obj(keysAndValues));
		return m;
	}

	static Map<String, Object> error(String text) {
		return obj("is_error", 1, "is_logged", 1, "error_text", text);
	}

	static Map<String, Object> notLogged() {
		return obj("is_error", 1, "is_logged", 0, "error_text", "Please log in");
	}
}
