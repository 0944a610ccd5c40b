// Stands in for the app's dating server (not rebuilt): messages — validate and send, the contact
// list, threads, deleting a conversation.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Account;
import server.Store.Message;

class Mailbox {

	private static final int PAGE = 20;

	static Object validate(Call c) {
		Account to = c.store.byId(c.p("user_id"));
		String text = c.p("message_text");
		if (Accounts.empty(text))
			return Call.obj("is_error", 1, "err_text", "The message is empty");
		if (to == null || to == c.me)
			return Call.obj("is_error", 1, "err_text", "This account does not exist");
		if (c.store.blocked(c.me.id, to.id))
			return Call.obj("is_error", 1, "err_text", "You cannot write to this user");
		String xcode = Store.token();
		c.store.xcodes.put(xcode, new String[] {c.me.id, to.id, text});
		return Call.obj("is_error", 0, "xcode", xcode);
	}

	static Object send(Call c) {
		String[] checked = c.store.xcodes.get(c.p("xcode"));
		if (checked == null || !checked[0].equals(c.me.id) || !checked[1].equals(c.p("user_id"))
				|| !checked[2].equals(c.p("message_text")))
			return Call.obj("is_error", 1, "error_text", "The message was not validated");
		c.store.xcodes.remove(c.p("xcode"));
		return Call.obj("is_error", 0, "insert_id", c.store.addMessage(c.me.id, checked[1], checked[2], "1").id);
	}

	/** Pages of PAGE from offset, or (with search) every contact whose name holds the text. */
	static Object contacts(Call c) {
		List<Account> all = c.store.contacts(c.me);
		String search = c.p("search");
		if (search != null) {
			List<Account> found = new ArrayList<Account>();
			for (Account a : all)
				if (a.name.toLowerCase().contains(search.trim().toLowerCase()))
					found.add(a);
			all = found;
		}
		int from = search == null ? Math.min(Math.max(c.i("offset"), 0), all.size()) : 0;
		int to = search == null ? Math.min(from + PAGE, all.size()) : all.size();
		List<Object> contacts = new ArrayList<Object>();
		for (Account a : all.subList(from, to)) {
			Map<String, Object> m = Profiles.profile(c, a);
			m.put("user_id", a.id);
			m.put("picture", Profiles.photo(c, a, Profiles.main(a)));
			m.put("is_online", System.currentTimeMillis() - a.lastSeen < 5 * 60 * 1000);
			m.put("last_seen", String.valueOf(a.lastSeen / 1000));
			m.put("new_messages", c.store.unread(c.me, a.id));
			contacts.add(m);
		}
		return Call.ok("loaded_all", to >= all.size() ? 1 : 0, "contacts", contacts);
	}

	/** The page of the thread ending offset messages before its newest, oldest first; opens it. */
	static Object thread(Call c) {
		Account other = c.store.byId(c.p("contact_id"));
		if (other == null)
			return Call.error("This account does not exist");
		List<Message> all = c.store.thread(c.me, other);
		long now = System.currentTimeMillis() / 1000;
		for (Message m : all)
			if (m.to.equals(c.me.id) && m.opened == 0)
				m.opened = now;
		int end = Math.max(all.size() - Math.max(c.i("offset"), 0), 0);
		int start = Math.max(end - PAGE, 0);
		List<Object> messages = new ArrayList<Object>();
		for (Message m : all.subList(start, end))
			messages.add(Call.obj("id", m.id, "text", html(m.text), "priority", "0", "fromuser", m.from, "touser", m.to,
					"format", m.format, "sent", m.sent, "opened", m.opened));
		c.setCookie("__uqthread", other.id);
		return Call.ok("is_banned", other.banned ? 1 : 0, "profile", Profiles.profile(c, other), "thread",
				Call.obj("messages", messages, "info", Call.obj("is_archive", 0, "show_next", start > 0 ? 1 : 0, "archive_offset", 0)));
	}

	/** The app shows message text as HTML. */
	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Object deleteThread(Call c) {
		Account other = c.store.byId(c.p("contact_id"));
		if (other == null)
			return Call.error("This account does not exist");
		for (Message m : c.store.thread(c.me, other))
			m.deletedFor.add(c.me.id);
		return Call.ok();
	}
}
