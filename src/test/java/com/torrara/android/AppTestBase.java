package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import com.android.vending.billing.PlayStore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookAccount;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Collections;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.app.views.FragmentGames;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.MyProfileActivity_;
import com.torrara.android.storage.Preferences_;
import com.vk.sdk.VKAccount;
import io.fabric.sdk.android.Fabric;
import com.torrara.android.storage.CacheManager_;
import org.androidannotations.api.BackgroundExecutor;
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
@Config(shadows = AppTestBase.ScrollBarFade.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        for (String singleton : new String[] {"api.AuthRestClient_.instance_", "events.OttoBus_.instance_",
                "storage.CacheManager_.instance_", "util.PicassoUtils.singleton"}) {
            int dot = singleton.lastIndexOf('.');
            Field f = Class.forName("com.torrara.android." + singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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

    /** Lets the app's background work end before the server goes, so nothing of it reaches the next test. */
    @After
    public void stopHost() throws Exception {
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((background.getActiveCount() > 0 || !background.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        server.stop();
    }

    /**
     * Robolectric's default (legacy) graphics leave the frame interpolator without its native half,
     * so a scroll bar that starts to fade never stops fading: each frame of a shown screen draws it
     * and asks for the next at once, and the main looper spins for good. Here the fade ends at its
     * last key frame.
     */
    @Implements(Interpolator.class)
    public static class ScrollBarFade {
        private int mEnd;

        @Implementation
        protected void setKeyFrame(int index, int msec, float[] values, float[] blend) {
            mEnd = msec;
        }

        @Implementation
        protected Interpolator.Result timeToValues(int msec, float[] values) {
            return msec >= mEnd ? Interpolator.Result.FREEZE_END : Interpolator.Result.NORMAL;
        }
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

    /** Bodies the server answers with instead of the stand-in, by the path watched with {@link #calls}, as a failing server would. */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();

    /** The calls to this path from now on, each "METHOD uri"; the stand-in answers them, or the body in {@link #replies} (an empty one is an empty reply). */
    protected List<String> calls(String path) {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        HttpServer http = ReflectionHelpers.getField(server, "mServer");
        http.createContext(path, ex -> {
            calls.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            String reply = replies.get(path);
            if (reply == null) {
                ReflectionHelpers.callInstanceMethod(server, "handle", ReflectionHelpers.ClassParameter.from(HttpExchange.class, ex));
                return;
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return calls;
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

    /** The app signed in as this member, on the main screen once its pages are built. */
    protected ActivityController<MainActivity_> startMain(Member me) throws Exception {
        signInApp(me);
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(() -> ((ViewPager) main.get().findViewById(R.id.viewPager)).getAdapter() != null);
        return main;
    }

    /** startMain, once the main screen has settled: the own profile cached and the game page up (it shows the game tutorial). */
    protected ActivityController<MainActivity_> startSettled(Member me) throws Exception {
        ActivityController<MainActivity_> main = startMain(me);
        waitFor(() -> CacheManager_.getInstance_(app).readMyProfile() != null
                && main.get().findViewById(R.id.popoverContainer).getVisibility() == View.VISIBLE);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** The push id the app keeps once the server has taken it; waits for it. */
    protected String pushId() throws Exception {
        Preferences_ prefs = new Preferences_(app);
        waitFor(() -> !prefs.gcmRegistrationId().get().isEmpty());
        return prefs.gcmRegistrationId().get();
    }

    /** Taps my profile in the main screen's menu; the main screen goes behind it. Returns once my profile shows my name. */
    protected ActivityController<MyProfileActivity_> openMyProfile(ActivityController<MainActivity_> main) throws Exception {
        main.get().findViewById(R.id.openMyProfile).performClick();
        main.pause().stop();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyProfileActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyProfileActivity_> myProfile = Robolectric.buildActivity(MyProfileActivity_.class, intent).setup().windowFocusChanged(true);
        waitFor(() -> myProfile.get().findViewById(R.id.nameView) != null && text(myProfile.get(), R.id.nameView).length() > 0);
        return myProfile;
    }

    /** The screens shown with {@link #show}, the top first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /**
     * Shows a screen as the system does: the one below pauses (so it leaves the event bus) and is
     * destroyed if it finished; the new one's window is visible and has the focus.
     */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> top = screens.peek();
        if (top != null) {
            top.windowFocusChanged(false).pause().stop();
            if (top.get().isFinishing()) {
                screens.pop().destroy();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Robolectric leaves the window "not visible", so views such as a town field's
        // suggestions would never show.
        Object window = screen.get().getWindow().getDecorView().getParent();
        try {
            window.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(window, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.windowFocusChanged(true);
        screens.push(screen);
        return screen.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return show(type, null);
    }

    /** Shows the screen the app asked the system for next. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        return show(type, intent);
    }

    /** Keeps the main looper running for this long in real time, without moving its clock: background work gets done. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Like waitFor, but the app's clock runs too (by 100 ms a round), so its delays pass: the photo
     * popover comes 700 ms after a pick, and the image loader hands out its images in 200 ms batches.
     */
    protected static void whileTimePasses(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pass(100);
            Thread.sleep(20);
        }
    }

    /** Lets this much time pass on the main looper (delayed posts run). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets this much time pass with the screen drawn every frame, as the display would: scrolls and slides move on. */
    protected static void frames(Activity activity, long millis) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            pass(16);
            decor.draw(canvas);
            scrolled(decor);
        }
    }

    /** What the system does after drawing a frame in which a view scrolled: tells the tree's scroll listeners. */
    private static void scrolled(View decor) throws Exception {
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field changed = info.getClass().getDeclaredField("mViewScrollChanged");
        changed.setAccessible(true);
        if (changed.getBoolean(info)) {
            changed.setBoolean(info, false);
            Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(decor.getViewTreeObserver());
        }
    }

    /** A finger put on the view at (x, y), moved by (dx, dy) in steps, and lifted. */
    protected static void swipe(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** A finger put on the view at (x, y) and lifted there, with no move between. */
    protected static void press(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps every view in the tree that shows this text. */
    protected static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The screen's fragment of this type (a pager's page, say), or null. */
    protected static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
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
