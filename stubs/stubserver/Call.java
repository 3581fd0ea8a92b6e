// Test server standing in for the app's own server: one POST to /appRequest, read from its form.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form fields serviceId and param (url-encoded, or multipart with the pictures as file0, file1 ...),
 * param being {"id":..,"paramters":{..}}, and the session from the cookie JSESSIONID.
 */
class Call {
	final String serviceId;
	final ObjectNode params;
	final List<byte[]> files;
	final String sessionId;

	private Call(String serviceId, ObjectNode params, List<byte[]> files, String sessionId) {
		this.serviceId = serviceId;
		this.params = params;
		this.files = files;
		this.sessionId = sessionId;
	}

	static Call read(HttpExchange ex) throws IOException {
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		Map<String, String> fields = new HashMap<>();
		List<byte[]> files = new ArrayList<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
		} else {
			readForm(new String(body, StandardCharsets.UTF_8), fields);
		}
		ObjectNode params = Reply.obj();
		String param = fields.get("param");
		if (param != null) {
			JsonNode p;
			try {
				p = Reply.MAPPER.readTree(param).get("paramters");
			} catch (IOException e) {
				throw new Reply.Fail(Reply.BAD_PARAM, "请求参数错误");
			}
			if (p != null && p.isObject()) {
				params = (ObjectNode) p;
			}
		}
		return new Call(fields.get("serviceId"), params, files, session(ex.getRequestHeaders().getFirst("Cookie")));
	}

	/** The fields of url-encoded text (a form body or a query) */
	static void readForm(String text, Map<String, String> fields) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Parts as ISO-8859-1 text, one char per byte, so that the pictures keep their bytes. */
	private static void readMultipart(byte[] body, String boundary, Map<String, String> fields, List<byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			int nameAt = head.indexOf("name=\"");
			if (nameAt < 0) {
				continue;
			}
			String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.add(bytes);
			} else {
				fields.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String session(String cookie) {
		if (cookie != null) {
			for (String item : cookie.split(";")) {
				item = item.trim();
				if (item.startsWith("JSESSIONID=")) {
					return item.substring(11);
				}
			}
		}
		return null;
	}

	/** The parameter as text, null when absent or null */
	String str(String name) {
		JsonNode node = params.get(name);
		return node == null || node.isNull() ? null : node.asText();
	}

	/** The parameter as non-empty text, else the request fails */
	String need(String name) {
		String value = str(name);
		if (value == null || value.isEmpty()) {
			throw new Reply.Fail(Reply.BAD_PARAM, "缺少参数" + name);
		}
		return value;
	}

	int num(String name, int def) {
		String value = str(name);
		try {
			return value == null || value.isEmpty() ? def : (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new Reply.Fail(Reply.BAD_PARAM, "参数" + name + "不是数字");
		}
	}

	long lng(String name, long def) {
		String value = str(name);
		try {
			return value == null || value.isEmpty() ? def : Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new Reply.Fail(Reply.BAD_PARAM, "参数" + name + "不是数字");
		}
	}

	/** An array parameter as texts */
	List<String> list(String name) {
		List<String> values = new ArrayList<>();
		JsonNode node = params.get(name);
		if (node != null && node.isArray()) {
			for (JsonNode item : node) {
				values.add(item.asText());
			}
		}
		return values;
	}
}
