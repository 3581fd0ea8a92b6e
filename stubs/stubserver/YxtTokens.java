// Stand-in for YXT's token service (edu.189.cn's sign-in for the YXT app, which can't be had here).
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /eip-platform-sso-server/open/get_token?request_id=..&app_code=..&hashcode=..: with all three given
 * it answers ret_code 10000 with the user_id and user_name of this device's YXT user, made once and kept
 * for the server's life; else another ret_code and no user.
 */
class YxtTokens {
	static final String PATH = "/eip-platform-sso-server/open/get_token";
	private final String userId = String.valueOf(100000000 + new SecureRandom().nextInt(900000000));

	void getToken(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (ex.getRequestURI().getRawQuery() != null) {
			Call.readForm(ex.getRequestURI().getRawQuery(), query);
		}
		ObjectNode answer = Reply.obj();
		if (isEmpty(query.get("request_id")) || isEmpty(query.get("app_code")) || isEmpty(query.get("hashcode"))) {
			answer.put("ret_code", "10001").put("ret_msg", "参数错误");
		} else {
			answer.put("ret_code", "10000").put("user_id", userId).put("user_name", "翼校通用户" + userId.substring(userId.length() - 4));
		}
		Reply.send(ex, answer);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
