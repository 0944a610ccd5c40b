// Stands in for the app's dating server (not rebuilt): a small HTTP server on 127.0.0.1 that
// answers every call of the app's API from the in-memory Store, plus the photos it hands out.
// The app reaches it through the system property torrara.server = url().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {

	/** Calls that need no session. */
	private static final List<String> OPEN = Arrays.asList("/api/login", "/api/create_account", "/api/recovery_password",
			"/api/search_town", "/android_log.php");

	public final Store store = new Store();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	/** Starts a server on 127.0.0.1 at this port (0 = a free one). */
	public static ApiServer start(int port) {
		final ApiServer api = new ApiServer();
		try {
			api.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		api.mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			}
		});
		api.mServer.setExecutor(api.mExecutor);
		api.mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				api.handle(ex);
			}
		});
		api.mServer.start();
		return api;
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API server at " + api.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Call c = new Call(this, ex);
			Object reply;
			synchronized (store) {
				c.me = store.sessionAccount(c.cookies.get("session"));
				if (c.me != null)
					c.me.lastSeen = System.currentTimeMillis();
				reply = dispatch(c);
			}
			if (reply instanceof byte[]) {
				byte[] image = (byte[]) reply;
				ex.getResponseHeaders().set("Content-Type", Profiles.imageType(image));
				ex.sendResponseHeaders(200, image.length);
				ex.getResponseBody().write(image);
			} else if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				for (String cookie : c.setCookies)
					ex.getResponseHeaders().add("Set-Cookie", cookie);
				send(ex, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, Call.obj("is_error", 1, "error_text", "Server error: " + e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Object reply) throws IOException {
		byte[] json = Call.JSON.writeValueAsBytes(reply);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, json.length);
		ex.getResponseBody().write(json);
	}

	private Object dispatch(Call c) {
		String path = c.path;
		if (path.startsWith("/photos/") || path.startsWith("/img/"))
			return Profiles.image(c);
		if (c.me == null && !OPEN.contains(path)) {
			Map<String, Object> reply = Call.notLogged();
			if (path.equals("/api/mailbox_get_contacts"))
				reply.put("contacts", new ArrayList<Object>());
			return reply;
		}
		switch (path) {
		case "/api/login": return Accounts.login(c);
		case "/api/create_account": return Accounts.createAccount(c);
		case "/api/connect_accounts": return Accounts.connectAccounts(c);
		case "/api/recovery_password": return Accounts.recoveryPassword(c);
		case "/api/account": return Accounts.account(c);
		case "/api/android_register_device": return Accounts.registerDevice(c);
		case "/api/save_gps_coords": return Accounts.saveGpsCoords(c);
		case "/api/set_social": return Accounts.setSocial(c);
		case "/api/ssl_verify_subscription": return Accounts.verifySubscription(c);
		case "/api/cancel_subscription": return Accounts.cancelSubscription(c);
		case "/android_log.php": return Accounts.log(c);
		case "/api/get_profile": return Profiles.getProfile(c);
		case "/api/get_edit_fields": return Profiles.editFields();
		case "/api/edit_profile_save": return Profiles.editProfileSave(c);
		case "/api/search_town": return Profiles.searchTown(c);
		case "/api/upload_plain_image": return Profiles.uploadPlainImage(c);
		case "/api/upload_fb_image": return Profiles.uploadFbImage(c);
		case "/api/set_main_picture": return Profiles.setMainPicture(c);
		case "/api/delete_picture": return Profiles.deletePicture(c);
		case "/api/account_track_open": return Profiles.trackOpen(c);
		case "/api/block_user": return Profiles.blockUser(c);
		case "/api/report": return Profiles.report(c);
		case "/api/notifications_get": return Profiles.notifications(c);
		case "/api/notifications_set": return Profiles.setNotifications(c);
		case "/api/game_filter_parameters_set": return Profiles.setGameFilter(c);
		case "/api/mailbox_validate": return Mailbox.validate(c);
		case "/mailbox/send": return Mailbox.send(c);
		case "/api/mailbox_get_contacts": return Mailbox.contacts(c);
		case "/api/mailbox_get_thread": return Mailbox.thread(c);
		case "/api/mailbox_thread_delete": return Mailbox.deleteThread(c);
		case "/api/get_new_messages_count": return Call.ok("new_messages", store.unread(c.me, null));
		case "/api/pickup_line": return Call.ok("pickup_line", Arrays.asList(Store.PICKUP_LINES));
		case "/api/guessme/get/games_count": return Games.count(c);
		case "/api/get_guesswho": return Games.guessWho(c);
		case "/api/guessme_get_pool": return Games.pool(c);
		case "/api/guessme/set/yes_no": return Games.yesNo(c);
		case "/api/guessme/set/guess": return Games.guess(c);
		default: return Call.error("Unknown call " + path);
		}
	}
}
