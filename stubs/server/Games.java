// Stands in for the app's dating server (not rebuilt): the yes/no pool and answers, and guess-who
// games (a like gives the liked user a game; a like both ways is a match).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store.Account;
import server.Store.Game;

class Games {

	private static final int POOL_SIZE = 10;

	static Object count(Call c) {
		return Call.ok("method", "games_count", "count", c.store.pendingGames(c.me).size());
	}

	/** The oldest pending game; with none, an empty one (never an error: the app would ask again at once). */
	static Object guessWho(Call c) {
		List<Game> games = c.store.pendingGames(c.me);
		if (games.isEmpty())
			return Call.ok("method", "get_guesswho", "profiles", new ArrayList<Object>());
		Game g = games.get(0);
		List<Object> profiles = new ArrayList<Object>();
		for (String id : g.profiles) {
			Account a = c.store.byId(id);
			if (a != null) {
				Map<String, Object> m = Profiles.profile(c, a);
				m.put("pool_picture", Profiles.photo(c, a, Profiles.main(a)));
				profiles.add(m);
			}
		}
		return Call.ok("method", "get_guesswho", "game_id", g.id, "status", "new", "real_user_id", g.realUserId, "profiles", profiles);
	}

	/** Accounts of the other gender within the game filter, not answered or liked yet, blocked or banned. */
	static Object pool(Call c) {
		List<Object> pool = new ArrayList<Object>();
		for (Account a : c.store.accounts.values())
			if (pool.size() < POOL_SIZE && c.store.visible(c.me, a) && !a.gender.equals(c.me.gender)
					&& !Store.set(c.store.answered, c.me.id).contains(a.id) && !Store.set(c.store.likes, c.me.id).contains(a.id)
					&& c.store.fitsFilter(c.me, a))
				pool.add(Profiles.profile(c, a));
		return Call.ok("method", "guessme_get_pool", "game_pool", pool);
	}

	static Object yesNo(Call c) {
		Account a = c.store.byId(c.p("user_id"));
		if (a == null || a == c.me)
			return Call.error("This account does not exist");
		Store.set(c.store.answered, c.me.id).add(a.id);
		if ("yes".equals(c.p("action_type")))
			c.store.like(c.me, a);
		return Call.ok();
	}

	/** A right pick is a like back, so a match that ends the game; a skip or the third wrong pick only ends it. */
	static Object guess(Call c) {
		Game game = null;
		for (Game g : c.store.games)
			if (g.id.equals(c.p("game_id")) && g.owner.equals(c.me.id))
				game = g;
		if (game == null)
			return Call.error("No such game");
		Account real = c.store.byId(game.realUserId);
		if (!"1".equals(c.p("skip_game")) && game.realUserId.equals(c.p("user_id")) && real != null)
			c.store.like(c.me, real);
		else if ("1".equals(c.p("skip_game")) || ++game.wrongPicks == 3)
			c.store.games.remove(game);
		return Call.ok("method", "guess");
	}
}
