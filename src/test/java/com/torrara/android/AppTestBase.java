package com.torrara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.vending.billing.PlayStore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.app.views.FragmentGames;
import com.torrara.android.storage.Preferences_;
import com.vk.sdk.VKAccount;
import io.fabric.sdk.android.Fabric;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import server.ApiServer;

/**
 * The Robolectric host for the app's tests: a fresh server stand-in per test that the app reaches
 * through the torrara.server setting, the Play Store's billing service bound, no Facebook or VK
 * account on the phone, and the app's singletons and statics dropped so each test starts as a
 * freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        for (String singleton : new String[] {"api.AuthRestClient_", "events.OttoBus_", "storage.CacheManager_"}) {
            Field f = Class.forName("com.torrara.android." + singleton).getDeclaredField("instance_");
            f.setAccessible(true);
            f.set(null, null);
        }
        FragmentContacts.sIsDirty = false;
        FragmentGames.sLikedFromProfile = null;
        FacebookAccount.signOut();
        Session.setActiveSession(null);
        VKAccount.signOut();
        PublisherInterstitialAd.SHOWN.clear();
        Fabric.sKits.clear();
        FlurryAgent.sSessionStarts.clear();
        FlurryAgent.sOpenSessions = 0;
        Crashlytics.sUserIdentifier = null;
        server = ApiServer.start(Integer.getInteger("port", 0));
        System.setProperty("torrara.server", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStore.bindIntent(), PlayStore.component(), PlayStore.binder(app));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Another member of the site, driven through the server's API as their own phone would. */
    protected class Member {
        public final String email, password, session, id;

        Member(String email, String password) throws Exception {
            this.email = email;
            this.password = password;
            Response r = http(null, "GET", "/api/login?type=plain&login=" + email + "&password=" + password, null);
            String cookie = r.header("Set-Cookie");
            r.body().close();
            session = cookie.substring("session=".length(), cookie.indexOf(';'));
            id = api(session, "GET", "/api/get_profile", null).path("profile").path("id").getTextValue();
        }

        /** Calls the API as this member; a form body is "key=value&...". */
        public JsonNode call(String method, String path, String form) throws Exception {
            return api(session, method, path, form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        }

        public void uploadPhoto() throws Exception {
            api(session, "POST", "/api/upload_plain_image", new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("image", "me.png", RequestBody.create(MediaType.parse("application/octet-stream"), PNG)).build());
        }

        /** Writes a message to another member, as the app does: validate, then send. */
        public void write(String toId, String text) throws Exception {
            String form = "user_id=" + toId + "&message_text=" + java.net.URLEncoder.encode(text, "UTF-8");
            String xcode = call("POST", "/api/mailbox_validate", form).path("xcode").getTextValue();
            call("POST", "/mailbox/send", form + "&xcode=" + xcode);
        }
    }

    /** A 1x1 PNG, enough for an uploaded photo. */
    protected static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Makes an account on the server (gender "m" or "f", born 1 May 1990) and logs it in. */
    protected Member member(String name, String gender) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        String body = JSON.writeValueAsString(JSON.readTree("{\"email\":\"" + email + "\",\"password\":\"secret\",\"name\":\"" + name
                + "\",\"sex\":\"" + gender + "\",\"bd_day\":1,\"bd_month\":5,\"bd_year\":1990,\"country_id\":239,\"town_id\":23901}"));
        api(null, "POST", "/api/create_account", RequestBody.create(MediaType.parse("application/json"), body));
        return new Member(email, "secret");
    }

    /** The app as this member left it after logging in on the phone: session cookie and token stored. */
    protected void signInApp(Member member) throws Exception {
        Member fresh = new Member(member.email, member.password);
        Preferences_ prefs = new Preferences_(app);
        prefs.authCookieValue().put(fresh.session);
        synchronized (server.store) {
            prefs.authToken().put(server.store.byId(fresh.id).authToken);
        }
    }

    private Response http(String session, String method, String path, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.url() + path).method(method, body);
        if (session != null) {
            b.header("Cookie", "session=" + session + ";");
        }
        return new OkHttpClient().newCall(b.build()).execute();
    }

    private JsonNode api(String session, String method, String path, RequestBody body) throws Exception {
        return JSON.readTree(http(session, method, path, body).body().string());
    }

    /** Runs the main looper until the condition holds (background threads and the server work meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity the app asked the system for last, as the system would. */
    protected <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The visible texts of a view tree, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
