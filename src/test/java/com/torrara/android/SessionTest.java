/*
 * Checks how the app keeps and ends its session with the fake server. The session lives in
 * Preferences_ as a cookie, an auth token and a user id. Tests clear or change the server's
 * sessions and accounts, open MainActivity_, then wait on the preferences or on the next started
 * activity. They cover auto-login after the server drops a session, logout on refusal, on a ban
 * and from settings, and how the server host and session cookie are chosen. signedIn puts the app
 * in a signed-in state and stores the user id, which auto-login uses along with the token.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torrara.android.api.AuthRestClient_;
import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.api.response.RegisterResponse;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.SettingsActivity_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.LanguageHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import retrofit.client.Header;
import retrofit.client.Response;
import server.Store;

/** The session: restored by auto-login, ended for a banned account and by logging out; the server host and cookie. */
public class SessionTest extends SignInTestBase {

    @Test
    public void aDroppedSessionIsRestoredWithTheStoredUserIdAndToken() throws Exception {
        Member anna = member("Anna", "f");
        Preferences_ prefs = signedIn(anna);
        // Keeps the old cookie so the restored one can be shown to be different.
        String dropped = prefs.authCookieValue().get();
        synchronized (server.store) {
            // Clearing the server's sessions makes the stored cookie unknown; the next request
            // must then log in again using the stored user id and token.
            server.store.sessions.clear();
        }
        MainActivity_ main = open(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
        String restored = prefs.authCookieValue().get();
        // A different cookie shows that a new session was made, not the old one reused.
        assertNotEquals(dropped, restored);
        synchronized (server.store) {
            assertEquals(anna.id, server.store.sessions.get(restored));
        }
    }

    @Test
    public void aRefusedAutoLoginLogsOutToOneLoginScreen() throws Exception {
        Member anna = member("Anna", "f");
        Preferences_ prefs = signedIn(anna);
        synchronized (server.store) {
            server.store.sessions.clear();
            // The account's token no longer matches the one the app stored, so the server refuses
            // the auto-login.
            server.store.byId(anna.id).authToken = "changed elsewhere";
        }
        open(MainActivity_.class);
        // Waits for both the wiped token and a started activity; either one alone could be read
        // before logout has finished.
        waitFor(() -> prefs.authToken().get().isEmpty() && shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity_.class);
        // next has already taken the login screen, so a null here shows that no second login
        // screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestsThatFindTheSessionDroppedWaitForOneRestore() throws Exception {
        Member anna = member("Anna", "f");
        signedIn(anna);
        // calls records the requests that reach this path from now on; the list grows as they
        // arrive.
        List<String> logins = calls("/api/login");
        List<String> answered = new ArrayList<>();
        // Both requests are sent while this thread holds the store's lock. Server code that locks
        // the store cannot answer the first before the second is out, so both find the session
        // dropped.
        synchronized (server.store) {
            server.store.sessions.clear();
            for (String caller : new String[] {"drawer", "pages"}) {
                AuthRestClient_.getInstance_(app).getMyProfile(new RestCallback<ProfileResponse>() {
                    @Override
                    public void success(ProfileResponse res, Response response) {
                        answered.add(caller);
                    }
                });
            }
        }
        waitFor(() -> answered.size() == 2);
        // Two requests met a dropped session, yet there was one login call, so they shared a
        // single restore.
        assertEquals(1, logins.size());
    }

    @Test
    public void anEmptyReplyToTheAutoLoginLogsOut() throws Exception {
        Member anna = member("Anna", "f");
        signedIn(anna);
        synchronized (server.store) {
            server.store.sessions.clear();
        }
        // Makes the server answer the login path with an empty body.
        replies.put("/api/login", "");
        calls("/api/login");
        open(MainActivity_.class);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity_.class);
    }

    @Test
    public void aBannedAccountIsToldSoAndLoggedOut() throws Exception {
        Member anna = member("Anna", "f");
        Preferences_ prefs = signedIn(anna);
        synchronized (server.store) {
            server.store.byId(anna.id).banned = true;
        }
        open(MainActivity_.class);
        // The ban is reported with the app's banned-account text as a toast before the login
        // screen opens.
        waitFor(() -> app.getString(R.string.banned_account).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity_.class);
        // The cookie is wiped as part of logging out for a ban.
        assertTrue(prefs.authCookieValue().get().isEmpty());
    }

    @Test
    public void logOutClearsThePreferencesAndShowsTheLoginScreen() throws Exception {
        Preferences_ prefs = signedIn(member("Anna", "f"));
        // A set language makes it visible below that logout resets it.
        prefs.languageCode().put("et");
        MainActivity_ main = open(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
        main.findViewById(R.id.settings).performClick();
        SettingsActivity_ settings = next(SettingsActivity_.class);
        settings.findViewById(R.id.logOutBtn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity_.class);
        // Cookie, token and user id become empty, and the language returns to "none", the value
        // that follows the phone's language.
        assertEquals(Arrays.asList("", "", "", "none"), Arrays.asList(prefs.authCookieValue().get(), prefs.authToken().get(),
                prefs.userId().get(), prefs.languageCode().get()));
    }

    /** Issue 3: an account the app makes can then log in with its password, and the app holds that session. */
    @Test
    public void anAccountMadeThroughTheAppThenLogsIn() throws Exception {
        AuthRestClient_ rest = AuthRestClient_.getInstance_(app);
        // The form's keys are the server's field names; bd_month is a calendar month here, 3 for
        // March.
        Map<String, String> form = new HashMap<>();
        form.put("email", "mari@example.com");
        form.put("password", "kala123");
        form.put("name", "Mari");
        form.put("sex", "f");
        form.put("bd_day", "15");
        form.put("bd_month", "3");
        form.put("bd_year", "1992");
        // Holds the reply the callback sets, for the waitFor lambda to read.
        AtomicReference<RegisterResponse> made = new AtomicReference<>();
        rest.createAccount(form, new RestCallback<RegisterResponse>() {
            @Override
            public void success(RegisterResponse res, Response response) {
                made.set(res);
            }
        });
        waitFor(() -> made.get() != null);
        // A reply can succeed and still carry field errors, so both are checked.
        assertTrue(made.get().success() && !made.get().hasUIErrors());

        AtomicReference<LoginResponse> login = new AtomicReference<>();
        rest.loginWithTorrara("mari@example.com", "kala123", new RestCallback<LoginResponse>() {
            @Override
            public void success(LoginResponse res, Response response) {
                login.set(res);
            }
        });
        waitFor(() -> login.get() != null);
        assertTrue(login.get().success());
        // A new Preferences_ reads what the login stored for the app.
        Preferences_ prefs = new Preferences_(app);
        synchronized (server.store) {
            Store.Account mari = server.store.accounts.get("mari@example.com");
            // The stored cookie names Mari's session on the server, and the stored token is hers.
            assertEquals(mari.id, server.store.sessions.get(prefs.authCookieValue().get()));
            assertEquals(mari.authToken, prefs.authToken().get());
        }
    }

    /** Issue 2: the picked language names the server host; "none" follows the phone's language. */
    @Test
    public void theLanguagePickedDecidesTheServerHost() {
        // A known code gives its own host ("lv" gives lv.site.example); an unknown one such as
        // "xx" gives the www host.
        assertEquals("lv.site.example", LanguageHelper.getRootUrl(app, "lv"));
        assertEquals("www.site.example", LanguageHelper.getRootUrl(app, "xx"));
        // Setting the "ka" qualifier changes the device language. "none" then follows it to
        // ge.site.example, whose host name differs from the language code.
        RuntimeEnvironment.setQualifiers("ka");
        assertEquals("ge.site.example", LanguageHelper.getRootUrl(app, "none"));
    }

    /** Issue 2: the session cookie is read from a login reply, whatever other cookies it sets. */
    @Test
    public void theSessionCookieIsReadFromALoginReply() {
        // The reply has two Set-Cookie headers and the session one has a lower-case header name,
        // so the lookup has to ignore header case and skip the other cookie.
        Response reply = new Response("http://host/api/login", 200, "OK", Arrays.asList(
                new Header("Content-Type", "application/json"),
                new Header("Set-Cookie", "__uqthread=t1; Path=/"),
                new Header("set-cookie", "session=abc123; Path=/; HttpOnly")), null);
        LoginResponse res = new LoginResponse();
        res.authToken = "tok";
        // storeCookie takes the session cookie from the headers and the token from the response
        // body and puts both in the preferences.
        AuthRestClient_.getInstance_(app).storeCookie(res, reply);
        Preferences_ prefs = new Preferences_(app);
        assertEquals("abc123", prefs.authCookieValue().get());
        assertEquals("tok", prefs.authToken().get());
    }

    /** The app as Anna left it: session, token and the user id stored by her profile's first load. */
    private Preferences_ signedIn(Member member) throws Exception {
        signInApp(member);
        Preferences_ prefs = new Preferences_(app);
        // Stores the user id that the first profile load would otherwise store, so auto-login has
        // it.
        prefs.userId().put(member.id);
        return prefs;
    }
}
