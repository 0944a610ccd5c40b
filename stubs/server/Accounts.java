// Stands in for the app's dating server (not rebuilt): sign-in, registration, social links,
// account deletion, device id, GPS, VIP subscription and the app's error reports.
package server;

import com.android.vending.billing.PlayStore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Store.Account;

class Accounts {

	private static final String VIP_PRODUCT = "torrara_play_vip";
	private static final String HASH_KEY = "YOUR_HASH_KEY";
	private static final long VIP_DAYS = 30;

	static Object login(Call c) {
		Store s = c.store;
		String type = c.p("type");
		Account a = null;
		if ("plain".equals(type)) {
			a = s.accounts.get(lower(c.p("login")));
			if (a == null || !a.password.equals(c.p("password")))
				return Call.obj("is_error", 1, "message", "Wrong e-mail or password");
		} else if ("autologin".equals(type)) {
			a = s.byId(c.p("user_id"));
			if (a == null || !a.authToken.equals(c.p("auth_token")))
				return Call.obj("is_error", 1, "message", "Please log in again");
		} else if ("facebook".equals(type) || "vk".equals(type)) {
			boolean fb = "facebook".equals(type);
			Map<String, Object> fields = social(fb ? "fb." : "vk.", c.p(fb ? "fb_token" : "vk_token"));
			if (fields == null)
				return Call.obj("is_error", 1, "message", "Sign-in failed");
			String socialId = String.valueOf(fields.get("id"));
			for (Account x : s.accounts.values())
				if (socialId.equals(fb ? x.fbId : x.vkId))
					a = x;
			if (a == null) {
				if (!fb && empty((String) fields.get("email")) && c.p("email") != null)
					fields.put("email", c.p("email"));
				String email = (String) fields.get("email");
				return Call.obj("is_error", 0, "is_new_user", 1, "email_exists", s.accounts.containsKey(lower(email)) ? 1 : 0,
						"auth_token", null, "message", "", fb ? "fb_fields" : "vk_fields", fields);
			}
		} else {
			return Call.obj("is_error", 1, "message", "Unknown login type");
		}
		return loggedIn(c, a, Call.obj("is_error", 0, "is_new_user", 0, "email_exists", 0, "message", ""));
	}

	private static Map<String, Object> loggedIn(Call c, Account a, Map<String, Object> reply) {
		c.setCookie("session", c.store.newSession(a));
		reply.put("auth_token", a.authToken);
		return reply;
	}

	static Object createAccount(Call c) {
		Store s = c.store;
		String email = c.p("email") == null ? null : c.p("email").trim();
		String sex = c.p("sex");
		int day = c.i("bd_day"), month = c.i("bd_month"), year = c.i("bd_year");
		Map<String, Object> ui = new LinkedHashMap<String, Object>();
		if (email == null || !email.contains("@"))
			ui.put("email", "Enter your e-mail address");
		else if (s.accounts.containsKey(lower(email)))
			ui.put("email", "This e-mail is already registered");
		if (empty(c.p("name")))
			ui.put("name", "Enter your name");
		if (empty(c.p("password")))
			ui.put("password", "Enter a password");
		if (day < 1 || day > 31 || month < 1 || month > 12 || year < 1900)
			ui.put("bd_day", "Enter your date of birth");
		if (!"m".equals(sex) && !"f".equals(sex))
			ui.put("sex", "Choose your gender");
		if (!ui.isEmpty())
			return Call.obj("is_error", 0, "is_logged", 0, "ui_errors", ui);

		Account a = new Account();
		a.id = s.newId();
		a.email = email;
		a.password = c.p("password");
		a.authToken = Store.token();
		a.name = c.p("name").trim();
		a.gender = sex;
		a.bdDay = day;
		a.bdMonth = month;
		a.bdYear = year;
		a.fbId = c.p("fb_id");
		a.vkId = c.p("vk_id");
		if (c.p("point_x") != null && c.p("point_y") != null) {
			a.x = Double.valueOf(c.p("point_x"));
			a.y = Double.valueOf(c.p("point_y"));
		}
		if (c.p("country_id") != null)
			Store.setLocation(a, c.i("country_id"), c.i("town_id"));
		else if (a.x != null)
			Store.setLocation(a, 0, Integer.parseInt(Store.nearestTown(a.y, a.x)[0]));
		s.accounts.put(lower(email), a);
		return loggedIn(c, a, Call.obj("is_error", 0, "is_logged", 1, "profile_user_id", Integer.parseInt(a.id)));
	}

	static Object connectAccounts(Call c) {
		Map<String, Object> fields = social("fb.", c.p("token"));
		if (fields == null)
			return Call.error("Facebook sign-in failed");
		String fbId = String.valueOf(fields.get("id"));
		for (Account x : c.store.accounts.values())
			if (fbId.equals(x.fbId) && x != c.me)
				return Call.error("This Facebook account belongs to another user");
		c.me.fbId = fbId;
		return Call.ok();
	}

	static Object recoveryPassword(Call c) {
		Account a = c.store.accounts.get(lower(c.p("email")));
		if (a == null)
			return Call.obj("is_error", 0, "ui_errors", Call.obj("email", "No account has this e-mail"));
		c.store.passwordMails.add(a.email);
		return Call.obj("is_error", 0);
	}

	static Object account(Call c) {
		if ("get_delete_token".equals(c.p("action"))) {
			c.me.deleteToken = Store.token();
			return Call.ok("token", c.me.deleteToken);
		}
		if ("do_delete".equals(c.p("action")) && c.me.deleteToken != null && c.me.deleteToken.equals(c.p("token"))) {
			c.store.delete(c.me);
			return Call.ok();
		}
		return Call.error("The account could not be deleted");
	}

	static Object registerDevice(Call c) {
		if (empty(c.p("device_id")))
			return Call.error("No device id");
		c.me.deviceId = c.p("device_id");
		return Call.ok("method", "android_register_device");
	}

	static Object saveGpsCoords(Call c) {
		try {
			c.me.x = Double.valueOf(c.p("x"));
			c.me.y = Double.valueOf(c.p("y"));
		} catch (Exception e) {
			return Call.error("Bad coordinates");
		}
		return Call.ok();
	}

	static Object setSocial(Call c) {
		String type = c.p("type");
		boolean on = "true".equals(c.p("state"));
		if ("fb".equals(type) || "vk".equals(type)) {
			Map<String, Object> fields = on ? social(type + ".", c.p("token")) : null;
			if (on && fields == null)
				return Call.error("The " + type + " account could not be linked");
			String id = on ? String.valueOf(fields.get("id")) : null;
			if ("fb".equals(type))
				c.me.fbId = id;
			else
				c.me.vkId = id;
		} else if ("instagram".equals(type)) {
			c.me.instagram = on;
		} else {
			return Call.error("Unknown network");
		}
		return Call.ok();
	}

	static Object verifySubscription(Call c) {
		try {
			String purchaseData = new String(Base64.getMimeDecoder().decode(c.p("receipt")), Call.UTF8);
			Map<?, ?> purchase = Call.JSON.readValue(purchaseData, Map.class);
			if (PlayStore.verify(purchaseData, c.p("signature")) && VIP_PRODUCT.equals(purchase.get("productId"))
					&& c.me.id.equals(purchase.get("developerPayload"))) {
				c.me.vip = true;
				c.me.subscriptionStatus = "active";
				c.me.vipUntil = System.currentTimeMillis() + VIP_DAYS * 24 * 3600 * 1000;
				return Call.ok("vip_bought", 1);
			}
		} catch (Exception e) {
		}
		return Call.error("The purchase could not be verified");
	}

	/** The body is md5hex("user_id:" + HASH_KEY), perhaps JSON-quoted; VIP runs on to its end date. */
	static Object cancelSubscription(Call c) {
		String token = new String(c.body, Call.UTF8).trim().replaceAll("^\"+|\"+$", "").trim();
		if (!c.store.isVip(c.me) || !"active".equals(c.me.subscriptionStatus) || !token.equals(md5(c.me.id + ":" + HASH_KEY)))
			return Call.error("The subscription could not be cancelled");
		c.me.subscriptionStatus = "cancelled";
		return Call.ok();
	}

	static Object log(Call c) {
		c.store.logs.add(new String(c.body, Call.UTF8));
		return Call.obj("is_error", 0);
	}

	/** Decodes a sign-in token: prefix + base64url(JSON of the user's fields); null if it is not one. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> social(String prefix, String token) {
		if (token == null || !token.startsWith(prefix))
			return null;
		try {
			Map<String, Object> fields = Call.JSON.readValue(Base64.getUrlDecoder().decode(token.substring(prefix.length())), Map.class);
			return fields.get("id") == null ? null : fields;
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(Call.UTF8))).toString(16);
			while (hex.length() < 32)
				hex = "0" + hex;
			return hex;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
