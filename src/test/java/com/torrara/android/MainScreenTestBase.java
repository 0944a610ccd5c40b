package com.torrara.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.storage.Preferences_;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers for the tests of the main screen and its games: the screen as a signed-in member sees it, time, frames and swipes. */
public abstract class MainScreenTestBase extends AppTestBase {

    /** The main screen last started by {@link #started}, to drive its life cycle. */
    protected ActivityController<MainActivity_> screen;

    protected Member withPhoto(Member member) throws Exception {
        member.uploadPhoto();
        return member;
    }

    /** Sets a member's year of birth on the server, so that their cards tell them apart by age. */
    protected Member bornIn(Member member, int year) {
        synchronized (server.store) {
            server.store.byId(member.id).bdYear = year;
        }
        return member;
    }

    /** A member saying yes to another in the yes/no game, from their own phone: this gives the other a guess-who game. */
    protected void likes(Member from, Member to) throws Exception {
        String picture;
        synchronized (server.store) {
            picture = server.store.byId(to.id).pictures.get(0).id;
        }
        from.call("GET", "/api/guessme/set/yes_no?question_id=1&user_id=" + to.id + "&picture_id=" + picture + "&action_type=yes", null);
    }

    /** The ids this member said yes to, as the server holds them. */
    protected Set<String> likesOf(Member member) {
        synchronized (server.store) {
            return new HashSet<>(server.store.likes.getOrDefault(member.id, Set.of()));
        }
    }

    /** The age a member born on 1 May of this year shows on a card. */
    protected static String age(int year) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        return (now.get(Calendar.MONTH) < Calendar.MAY ? age - 1 : age) + " years";
    }

    /** The main screen of this member (who has seen the game tutorial), once the server's profile is shown and the pages are built. */
    protected MainActivity_ started(Member member) throws Exception {
        signInApp(member);
        new Preferences_(app).tutorialSeen().put(true);
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        String name;
        synchronized (server.store) {
            name = server.store.byId(member.id).name;
        }
        waitFor(() -> name.equals(text(main, R.id.username)) && pager.getAdapter() != null);
        pass(200);
        return main;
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

    /** Keeps the main looper running for this long in real time, without moving its clock: background work gets done. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets this much time pass on the main looper (delayed posts run). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets this much time pass with the screen drawn every frame, as the display would: scrolls and slides move on. */
    protected static void show(Activity activity, long millis) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        View decor = activity.getWindow().getDecorView();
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
}
