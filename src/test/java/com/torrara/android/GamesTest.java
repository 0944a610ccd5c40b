/*
 * Drives the main screen's games area through a signed-in member and a server store seeded with
 * other members. A pending like from someone produces a guess-who game, which is counted in the
 * ticker and shown before the yes/no pool. Tests also cover what happens when the game request
 * fails, and returning from a changed profile, which reloads the pool behind the radar loader. The
 * last test checks that the tutorial goes away for good once it has been clicked through.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.SettingsActivity_;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GamesTest extends MainScreenTestBase {

    @Test
    public void gamesCountShowsAndAGuessWhoGameComesFirst() throws Exception {
        Member anna = withPhoto(member("Anna", "f"));
        Member bob = withPhoto(member("Bob", "m"));
        withPhoto(member("Carl", "m"));
        // Bob liking Anna is the only like, so exactly one guess-who game is expected, which is
        // why the ticker reads "1".
        likes(bob, anna);
        MainActivity_ main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.guessWhoIntroGrid)));
        assertEquals("1", text(main, R.id.gamesTicker));
        assertTrue(texts(main.findViewById(R.id.guessWhoIntroGrid)).contains("1 new games"));
        // While the guess-who intro is up, the yes/no question stays hidden.
        assertFalse(shown(main.findViewById(R.id.yesNoTitle)));
    }

    @Test
    public void withoutGuessWhoGameTheYesNoPoolShows() throws Exception {
        // With no likes there is no guess-who game, so the yes/no pool of other members comes
        // first.
        Member anna = withPhoto(member("Anna", "f"));
        withPhoto(member("Bob", "m"));
        MainActivity_ main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        assertEquals("Do you like him?", text(main, R.id.yesNoTitle));
        // Bob is given no birth year, so this relies on the default year of 1990 that
        // GuessWhoGameTest's setup also gives Dan.
        assertTrue(texts(main.findViewById(R.id.recyclerView)).contains(age(1990)));
        assertFalse(shown(main.findViewById(R.id.gamesTicker)));
        assertFalse(shown(main.findViewById(R.id.guessWhoIntroGrid)));
    }

    @Test
    public void aRefusedGameIsAskedForOnceMoreThenTheAppSaysSoAndAsksAnewOnReturn() throws Exception {
        Member anna = withPhoto(member("Anna", "f"));
        likes(withPhoto(member("Bob", "m")), anna);
        // Every game request gets this error reply. After one retry the screen gives up, so the
        // request is counted twice before the toast appears.
        replies.put("/api/get_guesswho", "{\"is_error\":1,\"is_logged\":1,\"error_text\":\"Try again later\"}");
        List<String> asked = calls("/api/get_guesswho");
        MainActivity_ main = started(anna);
        waitFor(() -> app.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, asked.size());

        // Once the canned error is dropped, a pause and resume must ask for the game a third time,
        // and this time the intro grid shows.
        replies.clear();
        screen.pause().resume();
        waitFor(() -> shown(main.findViewById(R.id.guessWhoIntroGrid)));
        assertEquals(3, asked.size());
    }

    @Test
    public void backFromAChangedProfileReloadsTheGamesBehindTheRadar() throws Exception {
        Member anna = withPhoto(member("Anna", "f"));
        withPhoto(member("Bob", "m"));
        MainActivity_ main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        bornIn(withPhoto(member("Carl", "m")), 1985);
        // Holding the store's lock keeps any server code that locks it from answering, so the
        // radar loader is caught while it is still up.
        synchronized (server.store) {
            backFromChangedProfile(main);
            assertTrue(shown(main.findViewById(R.id.radarLoader)));
            assertTrue(texts(main.findViewById(R.id.radarLoader)).contains("guys"));
        }
        // Carl was born in 1985, so his age showing in the pool proves the pool was reloaded after
        // coming back.
        waitFor(() -> texts(main.findViewById(R.id.recyclerView)).contains(age(1985)));
        // Frames are run so the loader's hide can finish before it is checked.
        frames(main, 500);
        assertFalse(shown(main.findViewById(R.id.radarLoader)));
    }

    @Test
    public void radarLinkOpensSettings() throws Exception {
        MainActivity_ main = started(withPhoto(member("Anna", "f")));
        synchronized (server.store) {
            backFromChangedProfile(main);
            main.findViewById(R.id.openSettings).performClick();
        }
        // The radar's settings link closes the main screen and opens settings in its place.
        assertTrue(main.isFinishing());
        startNext(SettingsActivity_.class);
    }

    @Test
    public void tutorialShowsUntilGotIt() throws Exception {
        Member anna = withPhoto(member("Anna", "f"));
        withPhoto(member("Bob", "m"));
        signInApp(anna);
        // The screen is built directly here, and Bob's card shows the first popover step.
        screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        View popover = main.findViewById(R.id.popoverContainer);
        waitFor(() -> texts(popover).contains("Swipe left or right to browse"));
        popover.findViewById(R.id.continueBtn).performClick();
        assertTrue(texts(popover).contains("Swipe up to like"));
        popover.findViewById(R.id.continueBtn).performClick();
        assertFalse(shown(popover));
        screen.pause().stop().destroy();

        // A fresh main screen after a restart must not show the tutorial again, even after half a
        // second.
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor(() -> shown(again.findViewById(R.id.yesNoTitle)));
        pass(500);
        assertFalse(shown(again.findViewById(R.id.popoverContainer)));
    }

    /** Opens my profile from the drawer and comes back from it having changed something. */
    private void backFromChangedProfile(MainActivity_ main) {
        main.findViewById(R.id.openMyProfile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the pending for-result launch with OK and a RELOAD flag, which is what makes the
        // main screen reload its games.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("RELOAD", true));
        pass(600);
    }
}
