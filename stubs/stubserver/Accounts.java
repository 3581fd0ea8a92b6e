// Test server standing in for the app's own server: registration, login sessions, profiles and account changes.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No SMS or mail can go out, so every auth code is sent back in _APP_RESULT_OPT_DATA (the app reads it
 * for registration) and kept for {@link StubServer#getAuthCode}.
 */
class Accounts {
	private final Files files;
	private final Map<String, User> users = new LinkedHashMap<>();
	/** JSESSIONID -> session */
	private final Map<String, Session> sessions = new HashMap<>();
	/** account -> the last code sent to it */
	final Map<String, String> codes = new HashMap<>();
	/** accounts whose password-recovery code was checked */
	private final Map<String, Boolean> verified = new HashMap<>();
	/** user id -> the new account waiting for its code */
	private final Map<String, String[]> pendingAccounts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;

	private static class Session {
		final String userId;
		final String castgc;

		Session(String userId, String castgc) {
			this.userId = userId;
			this.castgc = castgc;
		}
	}

	Accounts(Files files) {
		this.files = files;
	}

	void register(Map<String, StubServer.Service> s) {
		s.put("reg_SendAuthCode", this::sendRegisterCode);
		s.put("reg_AddUser", this::addUser);
		s.put("auth_userLogin", this::login);
		s.put("auth_logout", this::logout);
		s.put("get_UserInfoByThirdInfo", this::findUser);
		s.put("uc_UpdateUserInfo", this::updateInfo);
		s.put("uc_UploadAvatar", this::uploadAvatar);
		s.put("findPwd_SendAuthCode", this::sendPasswordCode);
		s.put("findPwd_CheckAuthCode", this::checkPasswordCode);
		s.put("findPwd_ChangePassword", this::changePassword);
		s.put("uc_UpdateAccountFirst", this::changeAccountFirst);
		s.put("uc_UpdateAccountSecond", this::changeAccountSecond);
		s.put("uc_DeleteAccount", this::deleteAccount);
	}

	/** the user named by a request, else the request fails */
	User user(String id) {
		User user = id == null ? null : users.get(id);
		if (user == null) {
			throw new Reply.Fail(Reply.NO_ACCOUNT, "用户不存在");
		}
		return user;
	}

	/** the user of the request's session, else the request fails */
	User me(Call call) {
		Session session = call.sessionId == null ? null : sessions.get(call.sessionId);
		if (session == null || !users.containsKey(session.userId)) {
			throw new Reply.Fail(Reply.NO_SESSION, "请重新登录");
		}
		return users.get(session.userId);
	}

	/** the user of the session, or null */
	User meOrNull(Call call) {
		Session session = call.sessionId == null ? null : sessions.get(call.sessionId);
		return session == null ? null : users.get(session.userId);
	}

	User find(String id) {
		return id == null ? null : users.get(id);
	}

	Iterable<User> all() {
		return users.values();
	}

	private User byAccount(String account) {
		for (User user : users.values()) {
			if (account != null && account.equals(user.account)) {
				return user;
			}
		}
		return null;
	}

	private String newCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account, code);
		return code;
	}

	/** the user fields with a new session, as a login answers them */
	private ObjectNode openSession(User user) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		String castgc = "TGT-" + UUID.randomUUID();
		sessions.put(sessionId, new Session(user.id, castgc));
		ObjectNode node = user.toAnswer();
		node.put("CASTGC", castgc);
		node.put("CASPRIVACY", UUID.randomUUID().toString());
		node.put("jsessionid", sessionId);
		node.put("serversessionId", UUID.randomUUID().toString().replace("-", ""));
		return node;
	}

	private ObjectNode sendRegisterCode(Call call) {
		String account = call.need("account");
		if (byAccount(account) != null) {
			throw new Reply.Fail(Reply.ACCOUNT_EXISTS, "该账号已被注册");
		}
		return Reply.ok().put(Reply.DATA, newCode(account));
	}

	private ObjectNode addUser(Call call) {
		String thirdPartyId = call.str("thirdPartyId");
		int accountType = call.num("accountType", 1);
		User user;
		if (thirdPartyId != null) {
			for (User other : users.values()) {
				if (thirdPartyId.equals(other.thirdPartyId) && other.accountType == accountType) {
					throw new Reply.Fail(Reply.ACCOUNT_EXISTS, "该账号已被注册");
				}
			}
			user = new User(String.valueOf(nextId++));
			user.thirdPartyId = thirdPartyId;
		} else {
			String account = call.need("account");
			if (byAccount(account) != null) {
				throw new Reply.Fail(Reply.ACCOUNT_EXISTS, "该账号已被注册");
			}
			user = new User(String.valueOf(nextId++));
			user.account = account;
			user.password = call.need("password");
		}
		user.accountType = accountType;
		String phase = call.str("phaseId");
		if (phase != null) {
			user.info.put("phaseId", phase);
		}
		user.info.put("name", call.str("userName"));
		if (call.str("gradeId") != null) {
			user.info.put(user.senior() ? "highGradeId" : "gradeId", call.str("gradeId"));
		}
		if (call.str("sex") != null) {
			user.info.put("sex", call.str("sex"));
		}
		users.put(user.id, user);
		ObjectNode content = Reply.ok().put(Reply.DATA, user.id);
		content.set("_APP_RESULT_OPT_USER_INFO", thirdPartyId != null ? openSession(user) : user.toAnswer());
		return content;
	}

	/** the code is a text here: the app tells a failed login by "90".equals(code) */
	private ObjectNode login(Call call) {
		User user = byAccount(call.str("account"));
		if (user == null || !user.password.equals(call.str("password"))) {
			return Reply.error(Reply.LOGIN_FAILED, "账号或密码错误").put(Reply.CODE, String.valueOf(Reply.LOGIN_FAILED));
		}
		return openSession(user).put(Reply.CODE, String.valueOf(Reply.OK));
	}

	private ObjectNode logout(Call call) {
		String castgc = call.str("CASTGC");
		Iterator<Map.Entry<String, Session>> it = sessions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Session> entry = it.next();
			if (entry.getKey().equals(call.sessionId) || entry.getValue().castgc.equals(castgc)) {
				it.remove();
			}
		}
		return Reply.ok();
	}

	/** by accountType + thirdPartyId (third-party sign-in, opens a session), or by account (exists?) */
	private ObjectNode findUser(Call call) {
		String thirdPartyId = call.str("thirdPartyId");
		if (thirdPartyId != null) {
			int accountType = call.num("accountType", -1);
			for (User user : users.values()) {
				if (thirdPartyId.equals(user.thirdPartyId) && user.accountType == accountType) {
					ObjectNode content = Reply.ok();
					content.set(Reply.DATA, openSession(user));
					return content;
				}
			}
		} else {
			User user = byAccount(call.need("account"));
			if (user != null) {
				ObjectNode content = Reply.ok();
				content.set(Reply.DATA, user.toAnswer());
				return content;
			}
		}
		ObjectNode content = Reply.error(Reply.NO_ACCOUNT, "用户不存在");
		content.putNull(Reply.DATA);
		return content;
	}

	private ObjectNode updateInfo(Call call) {
		User user = user(call.need("userId"));
		Iterator<String> names = call.params.fieldNames();
		while (names.hasNext()) {
			String name = names.next();
			if (!name.equals("userId")) {
				user.info.put(name, call.str(name));
			}
		}
		return Reply.ok();
	}

	private ObjectNode uploadAvatar(Call call) {
		User user = user(call.need("userId"));
		if (call.files.isEmpty()) {
			throw new Reply.Fail(Reply.BAD_PARAM, "没有收到头像");
		}
		String path = "/user_files/avatar/" + user.id + "_" + System.currentTimeMillis() + ".jpg";
		files.put(path, call.files.get(0));
		user.avatar = path;
		return Reply.ok().put(Reply.DATA, path);
	}

	private ObjectNode sendPasswordCode(Call call) {
		String account = call.need("account");
		if (byAccount(account) == null) {
			throw new Reply.Fail(Reply.NO_ACCOUNT, "该账号未注册");
		}
		verified.remove(account);
		return Reply.ok().put(Reply.DATA, newCode(account));
	}

	private ObjectNode checkPasswordCode(Call call) {
		String account = call.need("account");
		checkCode(account, call.need("authCode"));
		verified.put(account, true);
		return Reply.ok();
	}

	private ObjectNode changePassword(Call call) {
		String account = call.need("account");
		User user = byAccount(account);
		if (user == null || verified.remove(account) == null) {
			throw new Reply.Fail(Reply.BAD_AUTH_CODE, "请先验证验证码");
		}
		user.password = call.need("password");
		codes.remove(account);
		return Reply.ok();
	}

	private void checkCode(String account, String code) {
		String sent = codes.get(account);
		if (sent == null || !sent.equalsIgnoreCase(code)) {
			throw new Reply.Fail(Reply.BAD_AUTH_CODE, "验证码错误");
		}
	}

	/** the code goes to the new account; the change is made when it comes back */
	private ObjectNode changeAccountFirst(Call call) {
		User user = user(call.need("userId"));
		String newAccount = call.need("newAccount");
		if (user.account == null || !user.account.equals(call.str("oldAccount"))) {
			throw new Reply.Fail(Reply.BAD_PARAM, "原账号不正确");
		}
		if (byAccount(newAccount) != null) {
			throw new Reply.Fail(Reply.ACCOUNT_EXISTS, "该账号已被注册");
		}
		pendingAccounts.put(user.id, new String[] { newAccount, String.valueOf(call.num("accountType", 1)) });
		return Reply.ok().put(Reply.DATA, newCode(newAccount));
	}

	private ObjectNode changeAccountSecond(Call call) {
		User user = user(call.need("userId"));
		String[] pending = pendingAccounts.get(user.id);
		if (pending == null) {
			throw new Reply.Fail(Reply.BAD_AUTH_CODE, "请先获取验证码");
		}
		checkCode(pending[0], call.need("authCode"));
		pendingAccounts.remove(user.id);
		codes.remove(pending[0]);
		user.account = pending[0];
		user.accountType = Integer.parseInt(pending[1]);
		return Reply.ok();
	}

	private ObjectNode deleteAccount(Call call) {
		User user = user(call.need("userId"));
		users.remove(user.id);
		sessions.values().removeIf(session -> session.userId.equals(user.id));
		return Reply.ok();
	}
}
