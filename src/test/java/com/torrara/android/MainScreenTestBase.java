package com.torrara.android;


import android.support.v4.view.ViewPager;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.storage.Preferences_;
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
}
