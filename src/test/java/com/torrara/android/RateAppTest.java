/*
 * Tests the rate prompt by pausing and resuming the main screen, and makes days pass by moving the
 * stored rateUsDialogCallTime back instead of the clock forward. comeBack is one return to the
 * screen, comeBackUntilPrompt retries because showing is random, and assertNeverAgain checks that
 * after a final choice even 100 days and 30 returns bring no prompt.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.storage.Preferences_;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The rate-the-app prompt on the main screen: a day after the first start, then by chance. */
public class RateAppTest extends AppTestBase {

    private static final String PROMPT = "Do you like the app?";

    @Test
    public void afterADayThePromptShowsAndRateNowOpensTheStoreForGood() throws Exception {
        ActivityController<MainActivity_> main = startSettled(member("Anna", "f"));
        // On the first day no return may show the prompt, however many there are.
        for (int i = 0; i < 20; i++) {
            comeBack(main);
        }
        assertFalse(prompt(main));

        daysPass(1);
        comeBackUntilPrompt(main);
        tap(main.get().findViewById(R.id.popoverContainer), "Rate now");
        assertFalse(prompt(main));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the market page for the app's own package.
        assertEquals("market://details?id=com.torrara.android", store.getDataString());

        assertNeverAgain(main);
    }

    @Test
    public void laterWaitsFifteenDaysAndNoThanksStopsThePrompt() throws Exception {
        ActivityController<MainActivity_> main = startSettled(member("Anna", "f"));
        daysPass(1);
        comeBackUntilPrompt(main);
        tap(main.get().findViewById(R.id.popoverContainer), "Later");
        assertFalse(prompt(main));

        // Fifteen days after Later and 20 returns are not yet enough; one more day makes the
        // prompt possible again.
        daysPass(15);
        for (int i = 0; i < 20; i++) {
            comeBack(main);
        }
        assertFalse(prompt(main));
        daysPass(1);
        comeBackUntilPrompt(main);
        tap(main.get().findViewById(R.id.popoverContainer), "No, thanks");
        assertFalse(prompt(main));

        assertNeverAgain(main);
    }

    @Test
    public void withoutAnAppStoreRateNowStillClosesThePromptForGood() throws Exception {
        ActivityController<MainActivity_> main = startSettled(member("Anna", "f"));
        // With checkActivities on, starting an intent that no activity resolves fails, as on a
        // device without a store app.
        shadowOf(app).checkActivities(true);
        daysPass(1);
        comeBackUntilPrompt(main);
        tap(main.get().findViewById(R.id.popoverContainer), "Rate now");
        assertFalse(prompt(main));
        assertNeverAgain(main);
    }

    /** The user leaves the main screen and comes back to it. */
    private static void comeBack(ActivityController<MainActivity_> main) {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each return shows the prompt by a one-in-three chance. */
    private static void comeBackUntilPrompt(ActivityController<MainActivity_> main) {
        // At one in three per return, 60 returns all missing has a chance of (2/3)^60, about 3 in
        // 100 billion.
        for (int i = 0; i < 60 && !prompt(main); i++) {
            comeBack(main);
        }
        assertTrue(prompt(main));
    }

    private void assertNeverAgain(ActivityController<MainActivity_> main) {
        daysPass(100);
        // Thirty misses by chance alone would happen only about 5 times in a million, so the
        // absence shows the prompt is off.
        for (int i = 0; i < 30; i++) {
            comeBack(main);
        }
        assertFalse(prompt(main));
    }

    private static boolean prompt(ActivityController<MainActivity_> main) {
        return texts(main.get().findViewById(R.id.popoverContainer)).contains(PROMPT);
    }

    /** The app's clock runs on real time: the prompt's stored time is moved back. */
    private void daysPass(int days) {
        Preferences_ prefs = new Preferences_(app);
        // The stored time is in seconds, 86400 per day, and one more second moves it strictly past
        // the boundary; days times 86400L is computed as a long.
        prefs.rateUsDialogCallTime().put(prefs.rateUsDialogCallTime().get() - days * 86400L - 1);
    }
}
