// Test server standing in for the app's own server: answer codes and the JSON helpers the services share.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The content of an answer ({"body":{"content":{...}}}) holds _APP_RESULT_OPT_CODE, 110 for success, and
 * on failure _APP_RESULT_OPT_DESC, the message the app shows.
 */
final class Reply {
	static final ObjectMapper MAPPER = new ObjectMapper();
	static final String CODE = "_APP_RESULT_OPT_CODE";
	static final String DESC = "_APP_RESULT_OPT_DESC";
	static final String DATA = "_APP_RESULT_OPT_DATA";

	static final int OK = 110;
	static final int ACCOUNT_EXISTS = 89;
	static final int LOGIN_FAILED = 90;
	static final int NO_ACCOUNT = 91;
	static final int BAD_AUTH_CODE = 92;
	static final int NO_SESSION = 93;
	static final int BAD_PARAM = 94;
	static final int NOT_FOUND = 95;
	static final int FORBIDDEN = 96;
	static final int NO_SERVICE = 97;

	private Reply() {
	}

	static ObjectNode obj() {
		return MAPPER.createObjectNode();
	}

	static ArrayNode arr() {
		return MAPPER.createArrayNode();
	}

	static ObjectNode ok() {
		return obj().put(CODE, OK);
	}

	static ObjectNode error(int code, String desc) {
		return obj().put(CODE, code).put(DESC, desc);
	}

	/** answers the exchange with the JSON */
	static void send(HttpExchange ex, ObjectNode json) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(json);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** yyyy-MM-dd HH:mm:ss, as the app writes and reads times */
	static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static double round(double value, int digits) {
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}

	/** A failed request: the dispatcher answers it with the code and message. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}

		ObjectNode content() {
			return error(code, getMessage());
		}
	}
}
