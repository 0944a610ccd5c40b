/*
 * Exercises the yes/no card game on the main screen: members are seeded in the test server's store
 * with photos and distinct birth years, Anna's main screen is started, and each card is told apart
 * by the age it shows. Tests act through buttons, swipes, taps and the profile screen, advance the
 * UI with frames, and then check both the card in the middle of the pager and the likes or answers
 * the store recorded. card() and currentCard() need the pager to have been laid out, which
 * playing() and the tests that skip it wait for first.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.torrara.android.app.views.FragmentGames;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity_;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class YesNoGameTest extends MainScreenTestBase {

    /**
     * Set by playing() or by the test itself and read by the helpers below.
     */
    private Member anna, bob, carl;
    private MainActivity_ main;

    /** Anna plays; Bob (born 1980), then Carl (born 1985) are her cards. */
    private void playing() throws Exception {
        anna = withPhoto(member("Anna", "f"));
        bob = bornIn(withPhoto(member("Bob", "m")), 1980);
        carl = bornIn(withPhoto(member("Carl", "m")), 1985);
        main = started(anna);
        // The title shows before the pager settles; the 500 ms of frames let the first card reach
        // the middle.
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        frames(main, 500);
        assertEquals("Do you like him?", text(main, R.id.yesNoTitle));
        assertEquals(age(1980), currentCard());
    }

    @Test
    public void likeButtonLikesTheCardAndMovesOn() throws Exception {
        playing();
        main.findViewById(R.id.yesBtn).performClick();
        // The choice indicator says "Liked" on the card right after the tap, before the card moves
        // away.
        frames(main, 100);
        assertEquals("Liked", text(card().findViewById(R.id.choiceIndicator)));
        // The like reaches the store asynchronously, so it is polled rather than asserted.
        waitFor(() -> likesOf(anna).contains(bob.id));
        frames(main, 1000);
        assertEquals(age(1985), currentCard());
    }

    @Test
    public void swipingTheCardUpLikesItAndMovesOn() throws Exception {
        playing();
        // Dragging from (160, 250) with offsets 0 and -200 moves the finger straight up over the
        // card.
        swipe(main.findViewById(R.id.recyclerView), 160, 250, 0, -200);
        frames(main, 300);
        assertEquals("Liked", text(card().findViewById(R.id.choiceIndicator)));
        waitFor(() -> likesOf(anna).contains(bob.id));
        frames(main, 1000);
        assertEquals(age(1985), currentCard());
    }

    @Test
    public void skipByButtonAndBySwipeReachTheServerAndMoveOn() throws Exception {
        playing();
        // Dan is created after the first pool was fetched, so he is not among Anna's first cards.
        bornIn(withPhoto(member("Dan", "m")), 1990);
        main.findViewById(R.id.skipBtn).performClick();
        // A skip is recorded in the store's answered set, not as a like.
        waitFor(() -> answered(anna).contains(bob.id));
        frames(main, 1000);
        assertEquals(age(1985), currentCard());

        swipe(main.findViewById(R.id.recyclerView), 250, 200, -150, 0);
        waitFor(() -> answered(anna).contains(carl.id));
        frames(main, 1000);
        // Carl was the pool's last card: Dan's comes with the next pool the app asks the server for.
        waitFor(() -> card() != null && age(1990).equals(currentCard()));
        // Neither skip may have produced a like.
        assertTrue(likesOf(anna).isEmpty());
    }

    @Test
    public void aTapAfterASwipeStaysOnTheCard() throws Exception {
        playing();
        bornIn(withPhoto(member("Dan", "m")), 1990);
        View cards = main.findViewById(R.id.recyclerView);
        swipe(cards, 250, 200, -150, 0);
        frames(main, 1000);
        assertEquals(age(1985), currentCard());
        // The card's right padding, where no view takes the finger.
        press(cards, 315, 200);
        frames(main, 1000);
        // The tap in the padding neither opens a profile nor answers: Carl's card stays.
        assertEquals(age(1985), currentCard());
    }

    @Test
    public void swipeBackOffersVipAndClosingTheOfferMovesOn() throws Exception {
        playing();
        swipe(main.findViewById(R.id.recyclerView), 250, 200, -150, 0);
        frames(main, 1000);
        // A rightward drag after the leftward skip brings Bob's card back; for a non-VIP it also
        // opens the VIP offer.
        swipe(main.findViewById(R.id.recyclerView), 100, 200, 150, 0);
        frames(main, 1000);
        assertEquals(age(1980), currentCard());
        View offer = main.findViewById(R.id.popoverContainer);
        assertTrue(texts(offer).contains("Buy VIP"));
        // Closing the offer moves on again to Carl.
        offer.findViewById(R.id.close).performClick();
        frames(main, 1000);
        assertEquals(age(1985), currentCard());
    }

    @Test
    public void vipSwipesBackWithoutOffer() throws Exception {
        anna = withPhoto(member("Anna", "f"));
        synchronized (server.store) {
            // Anna is made VIP for one day (86,400,000 ms) before her screen starts, so the app
            // sees it on its first fetch.
            server.store.byId(anna.id).vip = true;
            server.store.byId(anna.id).vipUntil = System.currentTimeMillis() + 86400000L;
        }
        bornIn(withPhoto(member("Bob", "m")), 1980);
        bornIn(withPhoto(member("Carl", "m")), 1985);
        main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        frames(main, 500);
        swipe(main.findViewById(R.id.recyclerView), 250, 200, -150, 0);
        frames(main, 1000);
        swipe(main.findViewById(R.id.recyclerView), 100, 200, 150, 0);
        frames(main, 1000);
        assertEquals(age(1980), currentCard());
        // A VIP gets Bob's card back with no offer shown.
        assertFalse(shown(main.findViewById(R.id.popoverContainer)));
    }

    @Test
    public void switchesToGuessWhoOnceOneIsWaiting() throws Exception {
        playing();
        withPhoto(member("Dan", "m"));
        // Bob liking Anna is what makes a guess-who game available to her.
        likes(bob, anna);
        main.findViewById(R.id.skipBtn).performClick();
        frames(main, 1000);
        // The card turned, and the game asked whether a guess-who game waits; the answer shows nothing yet.
        Object game = ReflectionHelpers.getField(fragment(main, FragmentGames.class), "mYesNoFragment");
        // The flag sits on the yes/no fragment held by the games fragment; reflection reads it
        // because the screen shows nothing yet.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(game, "mGuessWhoAvailable"));
        assertFalse(shown(main.findViewById(R.id.guessWhoIntroGrid)));
        // Only the next answer switches the game to guess-who, and the games ticker then counts
        // one game.
        main.findViewById(R.id.skipBtn).performClick();
        frames(main, 1000);
        waitFor(() -> shown(main.findViewById(R.id.guessWhoIntroGrid)));
        assertEquals("1", text(main, R.id.gamesTicker));
    }

    @Test
    public void cardOpensItsProfileWhoseLikeLikesTheCard() throws Exception {
        playing();
        card().findViewById(R.id.container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileActivity_.class.getName(), opened.intent.getComponent().getClassName());
        // The main screen is paused while the profile opened for result runs in front of it.
        screen.pause();
        ActivityController<ProfileActivity_> profile = Robolectric.buildActivity(ProfileActivity_.class, opened.intent).setup();
        waitFor(() -> texts(profile.get().findViewById(R.id.viewPager)).contains("Bob"));
        View like = profile.get().findViewById(R.id.likeBtn);
        assertTrue(shown(like));
        like.performClick();
        // Liking from the profile finishes that screen at once.
        assertTrue(profile.get().isFinishing());
        profile.pause().stop().destroy();
        // Tearing down the profile and resuming the main screen mirrors the return from it; the
        // like must then reach the store and the pager move on to Carl.
        screen.resume();
        waitFor(() -> likesOf(anna).contains(bob.id));
        frames(main, 1000);
        assertEquals(age(1985), currentCard());
    }

    @Test
    public void likeWithoutOwnPhotoAsksForOneAndSendsNothing() throws Exception {
        anna = member("Anna", "f");
        withPhoto(member("Bob", "m"));
        main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.yesNoTitle)));
        View prompt = main.findViewById(R.id.topPopoverContainer);
        // Closing the photo prompt first means its text after the Like tap shows the tap brought
        // it back.
        prompt.findViewById(R.id.close).performClick();
        main.findViewById(R.id.yesBtn).performClick();
        frames(main, 1000);
        assertTrue(texts(prompt).contains("Add your photo"));
        // Gives any like request time to reach the store before checking that none did.
        settle(300);
        assertTrue(likesOf(anna).isEmpty());
    }

    /** The card in the middle of the card pager. */
    private View card() {
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        // With a pager 320 wide, middle is 160: a card spanning 0–320 matches, while a neighbour
        // spanning 320–640 does not, since its left edge 320 exceeds 160.
        int middle = cards.getWidth() / 2;
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.getLeft() <= middle && card.getRight() > middle) {
                return card;
            }
        }
        // Null while no card covers the middle, which is why the pool-change test checks card() !=
        // null before reading the age.
        return null;
    }

    /** The age the card in the middle shows. */
    private String currentCard() {
        // Assumes a card sits in the middle; callers wait for the pager first.
        return text(card().findViewById(R.id.ageText));
    }

    private Set<String> answered(Member member) {
        synchronized (server.store) {
            // Copied under the lock so callers can read it afterwards; a member with no answers
            // yields an empty set.
            return new HashSet<>(server.store.answered.getOrDefault(member.id, Set.of()));
        }
    }
}
