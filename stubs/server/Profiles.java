// Stands in for the app's dating server (not rebuilt): profiles as the app reads them, profile
// editing, towns, photos (stored and served back), blocks, reports, views and settings.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import server.Store.Account;
import server.Store.Picture;

class Profiles {

	static Object getProfile(Call c) {
		Account a = c.p("user_id") == null ? c.me : c.store.byId(c.p("user_id"));
		if (a == null)
			return Call.error("This account does not exist");
		return Call.ok("is_banned", a.banned ? 1 : 0, "profile_user_id", Integer.parseInt(a.id), "profile", profile(c, a));
	}

	/** The Profile JSON of a as the session's account sees it; its own adds what only the owner sees. */
	static Map<String, Object> profile(Call c, Account a) {
		Store s = c.store;
		Picture main = main(a);
		List<Object> pictures = new ArrayList<Object>();
		for (Picture p : a.pictures)
			pictures.add(photo(c, a, p));
		Map<String, Object> extra = Call.obj("children_string", Store.CHILDREN[a.children], "children_raw", a.children,
				"smoking_string", Store.SMOKING[a.smoking], "smoking_raw", a.smoking,
				"education_string", Store.EDUCATION[a.education], "education_raw", a.education,
				"languages_string", names(a.languages, Store.LANGUAGES), "languages_raw", a.languages,
				"purposes_string", names(a.purposes, Store.PURPOSES), "purposes_raw", a.purposes);
		Map<String, Object> m = Call.obj("id", a.id, "username", a.name, "gender", a.gender,
				"age", String.valueOf(Store.age(a)), "town_name", Store.townName(a.townId),
				"country_name", Store.countryName(a.countryId), "height", a.height, "about", a.about,
				"is_vip", s.isVip(a) ? 1 : 0, "is_banned", a.banned ? 1 : 0,
				"profile_picture", photo(c, a, main), "pictures", pictures, "instagram_photos", a.instagram ? a.instagramPhotos : new ArrayList<Object>(),
				"birthday", Call.obj("day", a.bdDay, "month", a.bdMonth, "year", a.bdYear), "extra", extra,
				"social_link", Call.obj("fb", a.fbId != null, "vk", a.vkId != null, "instagram", a.instagram));
		if (a == c.me) {
			long days = s.isVip(a) ? (a.vipUntil - System.currentTimeMillis() + 86399999L) / 86400000L : 0;
			m.put("vip_days_left", String.valueOf(days));
			m.put("subscription_status", a.subscriptionStatus);
			m.put("dating_ages", Call.obj("from", a.ageFrom, "to", a.ageTo));
			m.put("dating_location", Call.obj("city_id", a.filterTownId, "city_name", Store.townName(a.filterTownId),
					"country_id", a.filterCountryId, "country_name", Store.countryName(a.filterCountryId), "region_id", a.filterTownId));
		} else {
			m.put("can_message", s.haveConversation(c.me, a) ? 1 : 0);
			m.put("user_blocks_profile", s.blocked(c.me.id, a.id) ? 1 : 0);
		}
		return m;
	}

	private static String names(List<Integer> codes, String[] labels) {
		StringBuilder sb = new StringBuilder();
		for (Integer code : codes)
			sb.append(sb.length() > 0 ? ", " : "").append(labels[code]);
		return sb.toString();
	}

	static Picture main(Account a) {
		for (Picture p : a.pictures)
			if (p.main)
				return p;
		return null;
	}

	/** A Photo; with p null, the placeholder whose URL says "nophoto". */
	static Map<String, Object> photo(Call c, Account a, Picture p) {
		String base = p == null ? c.server.url() + "/img/nophoto_" + a.gender + "_" : c.server.url() + "/photos/" + p.id + "/";
		return Call.obj("id", p == null ? "0" : p.id, "can_be_main", p == null ? 0 : 1, "is_main", p != null && p.main ? 1 : 0,
				"http", Call.obj("original", base + "original", "large", base + "large", "medium", base + "medium", "small", base + "small"));
	}

	static Object editFields() {
		List<Object> fields = new ArrayList<Object>();
		fields.add(field("dating_purposes", "Dating purposes", Store.PURPOSES, true));
		fields.add(field("smoking", "Smoking", Store.SMOKING, false));
		fields.add(field("children", "Children", Store.CHILDREN, false));
		fields.add(field("education", "Education", Store.EDUCATION, false));
		return fields;
	}

	private static Map<String, Object> field(String name, String label, String[] labels, boolean multi) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (int i = 0; i < labels.length; i++)
			if (labels[i] != null && !labels[i].isEmpty())
				values.put(String.valueOf(i), labels[i]);
		return Call.obj("name", name, "label", label, "values", values, "multi", multi);
	}

	static Object editProfileSave(Call c) {
		Account a = c.me;
		if (c.p("name") != null && Accounts.empty(c.p("name")))
			return Call.error("Enter your name");
		if (c.p("name") != null)
			a.name = c.p("name").trim();
		if (c.p("about") != null)
			a.about = c.p("about");
		if ("m".equals(c.p("gender")) || "f".equals(c.p("gender")))
			a.gender = c.p("gender");
		if (c.i("bd_day") > 0 && c.i("bd_month") > 0 && c.i("bd_year") > 0) {
			a.bdDay = c.i("bd_day");
			a.bdMonth = c.i("bd_month");
			a.bdYear = c.i("bd_year");
		}
		if (c.p("height") != null)
			a.height = String.valueOf(c.i("height"));
		if (c.p("smoking") != null)
			a.smoking = code(c.i("smoking"), Store.SMOKING);
		if (c.p("children") != null)
			a.children = code(c.i("children"), Store.CHILDREN);
		if (c.p("education") != null)
			a.education = code(c.i("education"), Store.EDUCATION);
		if (c.p("languages") != null)
			a.languages = codes(c.p("languages"), Store.LANGUAGES);
		if (c.p("dating_purposes") != null)
			a.purposes = codes(c.p("dating_purposes"), Store.PURPOSES);
		if (c.p("city_id") != null || c.p("country_id") != null)
			Store.setLocation(a, c.i("country_id"), c.i("city_id"));
		return Call.ok();
	}

	/** The code if the table has a label for it, else 0 (not chosen). */
	private static int code(int code, String[] labels) {
		return code > 0 && code < labels.length && labels[code] != null ? code : 0;
	}

	private static List<Integer> codes(String list, String[] labels) {
		List<Integer> res = new ArrayList<Integer>();
		for (String item : list.split(","))
			try {
				int code = Integer.parseInt(item.trim());
				if ((labels == null || code(code, labels) > 0) && !res.contains(code))
					res.add(code);
			} catch (NumberFormatException e) {
			}
		return res;
	}

	static Object searchTown(Call c) {
		String prefix = Accounts.lower(c.p("town_name"));
		List<Object> found = new ArrayList<Object>();
		for (String[] t : Store.TOWNS)
			if ((c.i("country_id") == 0 || c.i("country_id") == Integer.parseInt(t[1])) && t[2].toLowerCase().startsWith(prefix))
				found.add(Call.obj("town_id", t[0], "town_name", t[2], "region_id", t[0]));
		return Call.obj("is_error", 0, "is_logged", c.me == null ? 0 : 1, "found_towns", found);
	}

	static Object uploadPlainImage(Call c) {
		byte[] data = c.part("image");
		if (data == null || data.length == 0)
			return Call.obj("is_error", 1, "is_logged", 1, "error", "No image was received");
		addPicture(c, data, null);
		return Call.ok();
	}

	static Object uploadFbImage(Call c) {
		if (Accounts.empty(c.p("picture_id")) || Accounts.social("fb.", c.p("fb_token")) == null)
			return Call.obj("is_error", 1, "is_logged", 1, "error", "The Facebook photo could not be fetched");
		addPicture(c, png(c.p("picture_id").hashCode() & 0xffffff), c.p("picture_id"));
		return Call.ok();
	}

	private static void addPicture(Call c, byte[] data, String fbPictureId) {
		Picture p = new Picture();
		p.id = c.store.newId();
		p.data = data;
		p.fbPictureId = fbPictureId;
		p.main = c.me.pictures.isEmpty();
		c.me.pictures.add(p);
	}

	static Object setMainPicture(Call c) {
		Picture chosen = ownPicture(c);
		if (chosen == null)
			return Call.obj("is_error", 1, "is_logged", 1, "error", "No such picture");
		for (Picture p : c.me.pictures)
			p.main = p == chosen;
		return Call.ok();
	}

	static Object deletePicture(Call c) {
		Picture p = ownPicture(c);
		if (p == null)
			return Call.obj("is_error", 1, "is_logged", 1, "error", "No such picture");
		c.me.pictures.remove(p);
		if (p.main && !c.me.pictures.isEmpty())
			c.me.pictures.get(0).main = true;
		return Call.ok();
	}

	private static Picture ownPicture(Call c) {
		for (Picture p : c.me.pictures)
			if (p.id.equals(c.p("picture_id")))
				return p;
		return null;
	}

	/** GET /photos/<id>/<size> (the stored bytes, at every size) and /img/nophoto_<gender>_<size>. */
	static Object image(Call c) {
		if (c.path.startsWith("/img/nophoto_"))
			return png(0xc8c8c8);
		String id = c.path.substring("/photos/".length()).split("/")[0];
		for (Account a : c.store.accounts.values())
			for (Picture p : a.pictures)
				if (p.id.equals(id))
					return p.data;
		return null;
	}

	static String imageType(byte[] data) {
		if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P')
			return "image/png";
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			return "image/gif";
		return "image/jpeg";
	}

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			for (int y = 0; y < 64; y++) {
				deflater.write(0);
				for (int x = 0; x < 64; x++) {
					deflater.write(rgb >> 16);
					deflater.write(rgb >> 8);
					deflater.write(rgb);
				}
			}
			deflater.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[] {0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(Call.LATIN1));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	static Object trackOpen(Call c) {
		if (c.store.byId(c.p("user_id")) == null)
			return Call.error("This account does not exist");
		c.store.views.add(new String[] {c.me.id, c.p("user_id")});
		return Call.ok();
	}

	static Object blockUser(Call c) {
		Account a = c.store.byId(c.p("user_id"));
		if (a == null || a == c.me)
			return Call.error("This account does not exist");
		Store.set(c.store.blocks, c.me.id).add(a.id);
		return Call.ok();
	}

	static Object report(Call c) {
		if (c.store.byId(c.p("user_id")) == null)
			return Call.error("This account does not exist");
		Store.Report r = new Store.Report();
		r.from = c.me.id;
		r.userId = c.p("user_id");
		r.message = c.p("message");
		c.store.reports.add(r);
		return Call.ok();
	}

	static Object notifications(Call c) {
		return Call.ok("new_games", c.me.notifyGames, "new_messages", c.me.notifyMessages);
	}

	static Object setNotifications(Call c) {
		c.me.notifyGames = c.i("new_games") > 0 ? 1 : 0;
		c.me.notifyMessages = c.i("new_messages") > 0 ? 1 : 0;
		return notifications(c);
	}

	/** type age_from, age_to, country_id (0 = all) or town_id (0 = whole country), with value. */
	static Object setGameFilter(Call c) {
		Account a = c.me;
		int value = c.i("value");
		String type = c.p("type");
		if ("age_from".equals(type)) {
			a.ageFrom = value;
		} else if ("age_to".equals(type)) {
			a.ageTo = value;
		} else if ("country_id".equals(type)) {
			a.filterCountryId = value;
			a.filterTownId = 0;
		} else if ("town_id".equals(type)) {
			String[] t = Store.town(value);
			if (value != 0 && t == null)
				return Call.error("Unknown town");
			a.filterTownId = value;
			if (t != null)
				a.filterCountryId = Integer.parseInt(t[1]);
		} else {
			return Call.error("Unknown filter " + type);
		}
		return notifications(c);
	}
}
