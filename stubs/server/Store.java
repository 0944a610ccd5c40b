// Stands in for the app's dating server (not rebuilt): the whole state it holds, in memory and in
// plain form, so that a test can read it or change it (e.g. set an account's banned flag). The
// server handles each request while holding this object's lock.
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static class Account {
		public String id, email, password, authToken, name, gender;
		public int bdDay, bdMonth, bdYear;
		/** Where the account lives; 0 = not known. */
		public int countryId, townId;
		/** Last coordinates sent (longitude, latitude), null until then. */
		public Double x, y;
		public String about = "", height = "0";
		public int smoking, children, education;
		public List<Integer> languages = new ArrayList<Integer>(), purposes = new ArrayList<Integer>();
		/** Linked Facebook / VK user ids, null when not linked. */
		public String fbId, vkId;
		public boolean instagram;
		/**
		 * The linked Instagram account's photos as Instagram hands them over (created_time,
		 * fuzzy_date, photo, small_photo, username); a test or the start puts them there.
		 */
		public List<Map<String, String>> instagramPhotos = new ArrayList<Map<String, String>>();
		public boolean banned, vip;
		/** "active" while the subscription renews, "cancelled" after cancel_subscription. */
		public String subscriptionStatus = "";
		public long vipUntil;
		/** The main picture is the one with main set. */
		public List<Picture> pictures = new ArrayList<Picture>();
		public String deviceId, deleteToken;
		public int notifyGames = 1, notifyMessages = 1;
		/** Game filter: ages, and country / town (0 = any). */
		public int ageFrom = 18, ageTo = 99, filterCountryId, filterTownId;
		public long lastSeen;
	}

	public static class Picture {
		public String id;
		/** Facebook photo id for a photo taken from Facebook, else null. */
		public String fbPictureId;
		public byte[] data;
		public boolean main;
	}

	public static class Message {
		public String id, from, to, text, format;
		/** Unix seconds; opened stays 0 until the recipient opens the thread. */
		public long sent, opened;
		/** Accounts that deleted this conversation. */
		public Set<String> deletedFor = new HashSet<String>();
	}

	/** A pending guess-who game: owner has to find realUserId among profiles, in three picks. */
	public static class Game {
		public String id, owner, realUserId;
		public int wrongPicks;
		public List<String> profiles = new ArrayList<String>();
	}

	public static class Report {
		public String from, userId, message;
	}

	/** Accounts by lower-case e-mail. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Session id -> account id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Report> reports = new ArrayList<Report>();
	/** Account id -> ids it said yes to. */
	public final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	/** Account id -> ids it answered in yes/no (yes or skip). */
	public final Map<String, Set<String>> answered = new HashMap<String, Set<String>>();
	/** Account id -> ids it blocked. */
	public final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
	public final List<Game> games = new ArrayList<Game>();
	/** Profile views: {viewer id, viewed id}. */
	public final List<String[]> views = new ArrayList<String[]>();
	/** xcode -> {sender id, recipient id, text}, from mailbox_validate until the send. */
	public final Map<String, String[]> xcodes = new HashMap<String, String[]>();
	/** Addresses a password reset mail went to. */
	public final List<String> passwordMails = new ArrayList<String>();
	/** Bodies of the app's error reports (android_log.php). */
	public final List<String> logs = new ArrayList<String>();

	/** Towns the server knows: {town id, country id (the app's Countries ids), name, lat, lon}. */
	static final String[][] TOWNS = {
			{"101", "1", "Moscow", "55.756", "37.617"}, {"102", "1", "Saint Petersburg", "59.939", "30.316"},
			{"103", "1", "Novosibirsk", "55.030", "82.920"},
			{"4201", "42", "London", "51.507", "-0.128"}, {"4202", "42", "Manchester", "53.481", "-2.243"},
			{"4203", "42", "Edinburgh", "55.953", "-3.188"},
			{"6501", "65", "Tbilisi", "41.716", "44.783"}, {"6502", "65", "Batumi", "41.617", "41.637"},
			{"6503", "65", "Kutaisi", "42.250", "42.700"},
			{"8701", "87", "Madrid", "40.417", "-3.704"}, {"8702", "87", "Barcelona", "41.385", "2.173"},
			{"8703", "87", "Valencia", "39.470", "-0.376"},
			{"11501", "115", "Riga", "56.949", "24.105"}, {"11502", "115", "Daugavpils", "55.875", "26.536"},
			{"11503", "115", "Liepaja", "56.505", "21.011"},
			{"12001", "120", "Vilnius", "54.687", "25.279"}, {"12002", "120", "Kaunas", "54.898", "23.904"},
			{"12003", "120", "Klaipeda", "55.703", "21.144"},
			{"16501", "165", "Warsaw", "52.230", "21.012"}, {"16502", "165", "Krakow", "50.065", "19.945"},
			{"16503", "165", "Gdansk", "54.352", "18.646"},
			{"19001", "190", "Belgrade", "44.787", "20.457"}, {"19002", "190", "Novi Sad", "45.267", "19.833"},
			{"19003", "190", "Nis", "43.321", "21.896"},
			{"22201", "222", "Helsinki", "60.170", "24.938"}, {"22202", "222", "Espoo", "60.205", "24.652"},
			{"22203", "222", "Tampere", "61.498", "23.761"}, {"22204", "222", "Turku", "60.452", "22.267"},
			{"23901", "239", "Tallinn", "59.437", "24.754"}, {"23902", "239", "Tartu", "58.378", "26.729"},
			{"23903", "239", "Parnu", "58.385", "24.497"}, {"23904", "239", "Narva", "59.377", "28.190"}};

	/** English names of the countries above, as the app's Countries table writes them. */
	static final String[][] COUNTRIES = {{"1", "Russia"}, {"42", "United Kingdom"}, {"65", "Georgia"},
			{"87", "Spain"}, {"115", "Latvia"}, {"120", "Lithuania"}, {"165", "Poland"}, {"190", "Serbia"},
			{"222", "Finland"}, {"239", "Estonia"}};

	static final String[] SMOKING = {"", "Non-smoker", "Occasionally", "Smoker"};
	static final String[] CHILDREN = {"", "No kids", "Have kids", "Want kids"};
	/** Education codes 1, 2, 3, 5, 6 (4 is not used). */
	static final String[] EDUCATION = {"", "Basic", "Secondary", "Vocational", null, "Higher", "Academic degree"};
	/** Spoken languages by the site's code, as the app sends them: 1 to 39, then 41 to 46 (40 is not used). */
	static final String[] LANGUAGES = {null, "Albanian", "Arabic", "Armenian", "Azerbaijani", "Belarusian", "Bulgarian",
			"Chinese", "Croatian", "Czech", "Danish", "Dutch", "English", "Estonian", "Finnish", "French", "Georgian", "German",
			"Greek", "Hebrew", "Hindi", "Hungarian", "Icelandic", "Indonesian", "Italian", "Japanese", "Kazakh", "Korean",
			"Latvian", "Lithuanian", "Macedonian", "Norwegian", "Persian", "Polish", "Portuguese", "Romanian", "Russian",
			"Serbian", "Slovak", "Slovenian", null, "Spanish", "Swedish", "Turkish", "Ukrainian", "Uzbek", "Vietnamese"};
	/** Dating purposes by code: 1 friendship, 3 flirt, 4 relationship. */
	static final String[] PURPOSES = {null, "Friendship", null, "Flirt", "Relationship"};
	static final String[] PICKUP_LINES = {"Hi! What made you smile today?", "If you could travel anywhere tomorrow, where would it be?",
			"Coffee or tea? Your answer decides a lot.", "Your photos say you love adventures. Tell me about the best one."};

	private static final SecureRandom RANDOM = new SecureRandom();
	private int mNextId = 1000;

	String newId() {
		return String.valueOf(++mNextId);
	}

	static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	public Account byId(String id) {
		for (Account a : accounts.values())
			if (a.id.equals(id))
				return a;
		return null;
	}

	Account sessionAccount(String sessionId) {
		return sessionId == null ? null : byId(sessions.get(sessionId));
	}

	String newSession(Account a) {
		String sid = token();
		sessions.put(sid, a.id);
		return sid;
	}

	void delete(Account a) {
		accounts.remove(a.email.toLowerCase());
		sessions.values().removeAll(Collections.singleton(a.id));
		for (Iterator<Game> it = games.iterator(); it.hasNext();) {
			Game g = it.next();
			if (g.owner.equals(a.id) || g.realUserId.equals(a.id))
				it.remove();
		}
	}

	static Set<String> set(Map<String, Set<String>> map, String id) {
		Set<String> s = map.get(id);
		if (s == null)
			map.put(id, s = new HashSet<String>());
		return s;
	}

	/** True when either account blocked the other. */
	boolean blocked(String a, String b) {
		return set(blocks, a).contains(b) || set(blocks, b).contains(a);
	}

	static String[] town(int townId) {
		for (String[] t : TOWNS)
			if (Integer.parseInt(t[0]) == townId)
				return t;
		return null;
	}

	static String countryName(int countryId) {
		for (String[] c : COUNTRIES)
			if (Integer.parseInt(c[0]) == countryId)
				return c[1];
		return "";
	}

	static String townName(int townId) {
		String[] t = town(townId);
		return t == null ? "" : t[2];
	}

	/** Sets the town; a known town also gives the country, otherwise only the country is kept. */
	static void setLocation(Account a, int countryId, int townId) {
		String[] t = town(townId);
		a.countryId = t == null ? countryId : Integer.parseInt(t[1]);
		a.townId = t == null ? 0 : townId;
	}

	static String[] nearestTown(double lat, double lon) {
		String[] best = null;
		double bestDist = Double.MAX_VALUE;
		for (String[] t : TOWNS) {
			double dLat = Double.parseDouble(t[3]) - lat, dLon = (Double.parseDouble(t[4]) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < bestDist) {
				bestDist = dLat * dLat + dLon * dLon;
				best = t;
			}
		}
		return best;
	}

	static int age(Account a) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - a.bdYear;
		int month = now.get(Calendar.MONTH) + 1;
		if (month < a.bdMonth || (month == a.bdMonth && now.get(Calendar.DAY_OF_MONTH) < a.bdDay))
			age--;
		return age;
	}

	boolean isVip(Account a) {
		return a.vip && a.vipUntil > System.currentTimeMillis();
	}

	/** Whether b fits a's game filter (ages, country, town). */
	boolean fitsFilter(Account a, Account b) {
		int age = age(b);
		return age >= a.ageFrom && age <= a.ageTo && (a.filterCountryId == 0 || a.filterCountryId == b.countryId)
				&& (a.filterTownId == 0 || a.filterTownId == b.townId);
	}

	/** Whether b can show up to a in games or contacts. */
	boolean visible(Account a, Account b) {
		return b != null && b != a && !b.banned && !blocked(a.id, b.id);
	}

	Message addMessage(String from, String to, String text, String format) {
		Message m = new Message();
		m.id = newId();
		m.from = from;
		m.to = to;
		m.text = text;
		m.format = format;
		m.sent = System.currentTimeMillis() / 1000;
		messages.add(m);
		return m;
	}

	/** The messages between a and b that a has not deleted, oldest first. */
	List<Message> thread(Account a, Account b) {
		List<Message> res = new ArrayList<Message>();
		for (Message m : messages)
			if (!m.deletedFor.contains(a.id)
					&& ((m.from.equals(a.id) && m.to.equals(b.id)) || (m.from.equals(b.id) && m.to.equals(a.id))))
				res.add(m);
		return res;
	}

	/** The other party of each of a's conversations, the most recent first. */
	List<Account> contacts(Account a) {
		Set<String> ids = new LinkedHashSet<String>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (!m.deletedFor.contains(a.id) && (m.from.equals(a.id) || m.to.equals(a.id)))
				ids.add(m.from.equals(a.id) ? m.to : m.from);
		}
		List<Account> res = new ArrayList<Account>();
		for (String id : ids) {
			Account b = byId(id);
			if (b != null && b != a && !blocked(a.id, b.id))
				res.add(b);
		}
		return res;
	}

	/** Unread normal messages to a, from one sender or (from == null) from anyone a can see. */
	int unread(Account a, String from) {
		int n = 0;
		for (Message m : messages)
			if (m.to.equals(a.id) && m.opened == 0 && "1".equals(m.format) && !m.deletedFor.contains(a.id)
					&& (from == null ? byId(m.from) != null && !blocked(a.id, m.from) : from.equals(m.from)))
				n++;
		return n;
	}

	boolean haveConversation(Account a, Account b) {
		return !thread(a, b).isEmpty() || (set(likes, a.id).contains(b.id) && set(likes, b.id).contains(a.id));
	}

	/** a says yes to b: a like both ways is a match, a one-way like gives b a guess-who game. */
	void like(Account a, Account b) {
		if (!set(likes, a.id).add(b.id))
			return;
		if (set(likes, b.id).contains(a.id)) {
			addMessage(a.id, b.id, "", "13");
			for (Iterator<Game> it = games.iterator(); it.hasNext();) {
				Game g = it.next();
				if (g.owner.equals(a.id) && g.realUserId.equals(b.id))
					it.remove();
			}
			return;
		}
		for (Game g : games)
			if (g.owner.equals(b.id) && g.realUserId.equals(a.id))
				return;
		Game g = new Game();
		g.id = newId();
		g.owner = b.id;
		g.realUserId = a.id;
		List<String> decoys = new ArrayList<String>();
		for (Account x : accounts.values())
			if (x != a && visible(b, x) && a.gender.equals(x.gender) && fitsFilter(b, x))
				decoys.add(x.id);
		Collections.shuffle(decoys);
		g.profiles.add(a.id);
		g.profiles.addAll(decoys.subList(0, Math.min(5, decoys.size())));
		Collections.shuffle(g.profiles);
		games.add(g);
	}

	/** a's games still to play, oldest first. */
	List<Game> pendingGames(Account a) {
		List<Game> res = new ArrayList<Game>();
		for (Game g : games)
			if (g.owner.equals(a.id) && visible(a, byId(g.realUserId)))
				res.add(g);
		return res;
	}
}
