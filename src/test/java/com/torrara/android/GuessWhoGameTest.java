/*
 * Plays the guess-who game on the main screen. Bob has liked Anna, and his card is hidden among
 * others in a horizontally scrolling pager that ends in a summary page of faces. The shared fields
 * are filled by playing(), which must run first, and begin() dismisses the intro. turnTo and
 * currentCard then find a card by the age it shows. The tests check that a correct pick, by
 * button, upward swipe or the profile's like button, gives a match that removes the game from the
 * store and records the like. A wrong pick costs an attempt, and skipping ends the game. One test
 * checks card sizing on a dense screen.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.Utils;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class GuessWhoGameTest extends MainScreenTestBase {

    /**
     * These are set by playing() or by a test's own setup and read by the helpers, so each test
     * fills them before calling begin, turnTo or currentCard.
     */
    private Member anna, bob, carl;
    private MainActivity_ main;

    /** Bob (born 1980) said yes to Anna; Carl (1985) and Dan (1990) are the other faces in her game. */
    private void playing() throws Exception {
        anna = withPhoto(member("Anna", "f"));
        carl = bornIn(withPhoto(member("Carl", "m")), 1985);
        withPhoto(member("Dan", "m"));
        bob = bornIn(withPhoto(member("Bob", "m")), 1980);
        // This is the only like, so the single game shown is Bob's, and Carl's and Dan's cards
        // serve as the wrong answers.
        likes(bob, anna);
        main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.guessWhoIntroGrid)));
    }

    @Test
    public void introGridShowsTheFacesThenGivesWayToTheGameAndItsTutorial() throws Exception {
        playing();
        View intro = main.findViewById(R.id.guessWhoIntroGrid);
        assertTrue(texts(intro).contains("Which of these guys likes you?"));
        ViewGroup rows = intro.findViewById(R.id.gridContainer);
        assertEquals(3, rows.getChildCount());
        assertEquals(2, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        // The tutorial flag is reset before the game starts, so the swipe tutorial popover is
        // expected on top of the first card.
        new Preferences_(app).tutorialSeen().put(false);
        begin();
        assertFalse(shown(intro));
        // A fresh game allows three attempts.
        assertTrue(texts(main.findViewById(R.id.container)).contains("You are 3 attempts away from your match"));
        assertTrue(shown(main.findViewById(R.id.yesBtn)));
        assertTrue(texts(main.findViewById(R.id.popoverContainer)).contains("Swipe left or right to browse"));
    }

    @Test
    public void rightPickIsAMatchThatCountsInContactsAndOpensChat() throws Exception {
        playing();
        begin();
        turnTo(age(1980));
        main.findViewById(R.id.yesBtn).performClick();
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains("You and Bob like each other!"));
        assertTrue(texts(main.findViewById(R.id.container)).contains("You have won the game!"));
        synchronized (server.store) {
            // A match removes the game from the server store.
            assertTrue(server.store.games.isEmpty());
        }
        assertTrue(likesOf(anna).contains(bob.id));
        waitFor(() -> texts(main.findViewById(R.id.viewPager)).contains("Bob"));
        main.findViewById(R.id.popoverContainer).findViewById(R.id.startChat).performClick();
        ProfileActivity_ chat = startNext(ProfileActivity_.class);
        // The chat button opens Bob's profile on its second page, index 1, which is the chat.
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void swipingTheRightCardUpPicksIt() throws Exception {
        playing();
        begin();
        turnTo(age(1980));
        // The drag is purely upward, with no sideways part, so it counts as a pick rather than a
        // page turn.
        swipe(main.findViewById(R.id.guessWhoPager), 160, 150, 0, -200);
        frames(main, 500);
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains("You and Bob like each other!"));
        assertTrue(likesOf(anna).contains(bob.id));
    }

    @Test
    public void playOnAfterAMatchStartsTheNextGame() throws Exception {
        playing();
        begin();
        turnTo(age(1980));
        main.findViewById(R.id.yesBtn).performClick();
        waitFor(() -> shown(main.findViewById(R.id.popoverContainer)));
        main.findViewById(R.id.popoverContainer).findViewById(R.id.startNextGame).performClick();
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        // The next thing shown is the yes/no pool, and it includes Carl, aged from 1985.
        assertTrue(texts(main.findViewById(R.id.recyclerView)).contains(age(1985)));
    }

    @Test
    public void wrongPickIsMarkedAndCostsAnAttemptThenTheRightOneStillMatches() throws Exception {
        playing();
        begin();
        turnTo(age(1985));
        main.findViewById(R.id.yesBtn).performClick();
        frames(main, 200);
        List<String> game = texts(main.findViewById(R.id.container));
        assertTrue(game.contains("Not a match"));
        // Picking Carl, who is not the liker, marks the card and drops the count from three
        // attempts to two without showing the match popover.
        assertTrue(game.contains("You are 2 attempts away from your match"));
        assertFalse(shown(main.findViewById(R.id.popoverContainer)));
        waitFor(() -> {
            synchronized (server.store) {
                // The client sends the wrong pick to the server on its own schedule, so the test
                // waits until the store has recorded exactly one.
                return server.store.games.get(0).wrongPicks == 1;
            }
        });
        // The frames let the wrong-pick marking settle before the pager is moved again.
        frames(main, 1500);

        turnTo(age(1980));
        main.findViewById(R.id.yesBtn).performClick();
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains("You and Bob like each other!"));
        waitFor(() -> likesOf(anna).contains(bob.id));
        synchronized (server.store) {
            assertTrue(server.store.games.isEmpty());
        }
    }

    @Test
    public void skipEndsTheGameAndStartsTheNext() throws Exception {
        playing();
        begin();
        main.findViewById(R.id.container).findViewById(R.id.skipBtn).performClick();
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        synchronized (server.store) {
            assertTrue(server.store.games.isEmpty());
        }
        assertTrue(texts(main.findViewById(R.id.popoverContainer)).contains("No more guess-who games for now"));
    }

    @Test
    public void summaryFaceOpensItsProfileWhereLikePicksIt() throws Exception {
        playing();
        begin();
        int bobsPage = 0;
        // Counts the swipes needed to reach Bob's card, which gives his zero-based position in the
        // game.
        while (!age(1980).equals(currentCard())) {
            swipe(main.findViewById(R.id.guessWhoPager), 250, 200, -150, 0);
            frames(main, 500);
            bobsPage++;
        }
        // Keeps swiping until no card is centred, meaning the summary page is showing.
        while (currentCard() != null) {
            swipe(main.findViewById(R.id.guessWhoPager), 250, 200, -150, 0);
            frames(main, 500);
        }
        ViewGroup grid = main.findViewById(R.id.container).findViewById(R.id.gridContainer);
        // The summary grid holds three faces per row. For example, if bobsPage is 4, his face is
        // row 4/3 = 1, column 4%3 = 1.
        View bobsFace = ((ViewGroup) grid.getChildAt(bobsPage / 3)).getChildAt(bobsPage % 3);
        bobsFace.findViewById(R.id.container).performClick();
        frames(main, 500);
        // Tapping a face scrolls the pager back to that person's card and launches the profile for
        // a result.
        assertEquals(age(1980), currentCard());

        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The main screen is paused while the profile runs and resumed after, matching the real
        // back-stack lifecycle, so that resuming is what reports the match.
        screen.pause();
        ActivityController<ProfileActivity_> profile = Robolectric.buildActivity(ProfileActivity_.class, opened.intent).setup();
        waitFor(() -> texts(profile.get().findViewById(R.id.viewPager)).contains("Bob"));
        profile.get().findViewById(R.id.likeBtn).performClick();
        profile.pause().stop().destroy();
        screen.resume();
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains("You and Bob like each other!"));
        assertTrue(likesOf(anna).contains(bob.id));
    }

    @Test
    public void aTapAfterASwipeStaysOnThePage() throws Exception {
        anna = withPhoto(member("Anna", "f"));
        bob = withPhoto(member("Bob", "m"));
        likes(bob, anna);
        main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.guessWhoIntroGrid)));
        begin();
        View pager = main.findViewById(R.id.guessWhoPager);
        // With only Bob in the game there is one card, so a single left swipe reaches the summary
        // page.
        swipe(pager, 150, 200, -140, 0);
        frames(main, 500);
        assertNull(currentCard());
        // A tap just after the swipe must not scroll the pager back to the card.
        press(pager, 300, 20);
        frames(main, 500);
        assertNull(currentCard());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onADenseScreenACardIsTheScreenWidthLessItsMargins() throws Exception {
        playing();
        begin();
        DisplayMetrics screenSize = main.getResources().getDisplayMetrics();
        assertEquals(screenSize.widthPixels, Utils.getScreenWidthPx(main));
        assertEquals(Math.round(screenSize.widthPixels / screenSize.density), Utils.getScreenWidthDp(main));
        // At xhdpi the density is 2, so 48 dp is 96 px and 96 px converts back to exactly 48 dp.
        assertEquals(96, Utils.convertDpToPx(48, main));
        assertEquals(48f, Utils.convertPixelsToDp(96, main), 0f);
        int margin = main.getResources().getDimensionPixelSize(R.dimen.guessWhoProfileMargin);
        View photo = main.findViewById(R.id.guessWhoPager).findViewById(R.id.profileImageView);
        // A card photo is as wide as the screen minus the profile margin on each side.
        assertEquals(screenSize.widthPixels - 2 * margin, photo.getLayoutParams().width);
    }

    /** Taps the intro grid away. */
    private void begin() throws Exception {
        main.findViewById(R.id.guessWhoIntroGrid).findViewById(R.id.continueBtn).performClick();
        frames(main, 500);
    }

    /** Swipes the game's cards on until the one of this age shows (from the summary page, "take another look" starts over). */
    private void turnTo(String age) throws Exception {
        // Gives up after eight steps, and the check below then fails, so a missing age cannot loop
        // forever. On the summary page, where currentCard is null, it restarts from the first card
        // instead of swiping.
        for (int i = 0; i < 8 && !age.equals(currentCard()); i++) {
            if (currentCard() == null) {
                main.findViewById(R.id.takeAnotherLookBtn).performClick();
            } else {
                swipe(main.findViewById(R.id.guessWhoPager), 250, 200, -150, 0);
            }
            frames(main, 500);
        }
        assertEquals(age, currentCard());
    }

    /** The age text of the card in the middle of the guess-who pager, or null on the summary page. */
    private String currentCard() {
        HorizontalScrollView pager = main.findViewById(R.id.guessWhoPager);
        ViewGroup pages = (ViewGroup) pager.getChildAt(0);
        // Example: with scrollX 600 and width 400 the middle is 800, so the page spanning 700 to
        // 1100 is chosen because its left edge is at or before 800 and its right edge is past it.
        int middle = pager.getScrollX() + pager.getWidth() / 2;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() <= middle && page.getRight() > middle) {
                View age = page.findViewById(R.id.ageText);
                // The summary page has no age text, which is why null stands for the summary. Null
                // is also returned when no page covers the middle.
                return age == null ? null : text(age);
            }
        }
        return null;
    }
}
