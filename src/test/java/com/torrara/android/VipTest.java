/*
 * Drives buying and cancelling VIP through the app's screens against the in-process billing
 * service and the test server's account store. Each test seeds a member, opens a screen, taps
 * until the "Buy VIP" or subscription popover shows, and then either buys through buy(), which
 * replays the Play Store round trip, or answers the cancel dialog. Results are checked on screen
 * and in the account record, which is always read or written while holding the store's lock.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import com.android.vending.billing.PlayStore;
import com.android.vending.billing.PurchaseActivity;
import com.torrara.android.app.views.FragmentChat;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity;
import com.torrara.android.app.views.ProfileActivity_;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** VIP: bought through the Play Store's billing (unpaid unless the test lets one through), cancelled. */
public class VipTest extends AppTestBase {

    /**
     * Text of the popover both purchase tests wait for once the bought subscription is accepted.
     */
    private static final String THANKS = "Thank you! Your VIP subscription is active.";

    @Test
    public void buyingVipFromTheMainScreen() throws Exception {
        Member anna = member("Anna", "f");
        anna.uploadPhoto();
        MainActivity_ main = startMain(anna).get();
        tapBecomeVipUntil(main, "Buy VIP");

        // No approval is pending, so getBuyIntent answers without a BUY_INTENT: the app only shows
        // the toast and the account stays non-VIP.
        main.findViewById(R.id.btn_buy_subscription).performClick();
        assertEquals("This device isn't configured for in-app purchases", ShadowToast.getTextOfLatestToast());
        assertFalse(isVip(anna));

        // The approval is cleared by the very next getBuyIntent (takeApproval resets the flag), so
        // it covers exactly the tap inside buy().
        PlayStore.approveNextPurchase();
        buy(main);
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains(THANKS));
        assertTrue(isVip(anna));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());    // "Loading…" closed
        waitFor(() -> "You are VIP".equals(((TextView) main.findViewById(R.id.vipTitle)).getText().toString()));
    }

    @Test
    public void buyingVipFromAProfile() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        anna.uploadPhoto();
        // Anna's main screen is brought up and then paused and stopped, leaving the profile screen
        // built next as the one in front.
        startSettled(anna).pause().stop();
        ProfileActivity_ profile = Robolectric.buildActivity(ProfileActivity_.class,
                new Intent(app, ProfileActivity_.class).putExtra(ProfileActivity.INTENT_PROFILE_SENDER_ID, boris.id)).setup().get();
        // the chat button is taken only once the chat page has loaded
        waitFor(() -> texts(profile.getWindow().getDecorView()).contains("Boris")
                && fragment(profile, FragmentChat.class) != null && !fragment(profile, FragmentChat.class).isLoading());
        profile.findViewById(R.id.chatBtn).performClick();      // no conversation yet: only VIPs may write
        waitFor(() -> texts(profile.findViewById(R.id.popoverContainer)).contains("Buy VIP"));

        PlayStore.approveNextPurchase();
        buy(profile);
        waitFor(() -> texts(profile.findViewById(R.id.popoverContainer)).contains(THANKS));
        assertTrue(isVip(anna));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVipCancelsAfterConfirming() throws Exception {
        Member anna = member("Anna", "f");
        // The account is made an active VIP directly in the store; vipUntil is 30 × 86,400,000 =
        // 2,592,000,000 ms ahead less one second, so just under 30 full days remain.
        synchronized (server.store) {
            Store.Account a = server.store.byId(anna.id);
            a.vip = true;
            a.subscriptionStatus = "active";
            a.vipUntil = System.currentTimeMillis() + 30 * 86400000L - 1000;
        }
        anna.uploadPhoto();
        MainActivity_ main = startMain(anna).get();
        tapBecomeVipUntil(main, "Your subscription will renew in 30 days");

        main.findViewById(R.id.cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getTitle().toString());
        // The negative button backs out: the store must still say "active".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("active", subscription(anna));

        main.findViewById(R.id.cancel).performClick();
        // Confirming sends the cancellation; the status becomes "cancelled" only after the toast,
        // hence the wait before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "VIP subscription canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cancelled", subscription(anna));

        // After cancelling, the same popover must switch from "renew" to "end" wording.
        tapBecomeVipUntil(main, "Your subscription will end in 30 days");     // once the profile is refetched
        assertEquals(List.of("You are VIP", "Your subscription will end in 30 days", "Close"), texts(main.findViewById(R.id.popoverContainer)));
    }

    /** Taps the menu's VIP entry until its popover shows the text: the menu takes the tap once it has the own profile. */
    private static void tapBecomeVipUntil(MainActivity_ main, String text) throws Exception {
        // Each poll that doesn't find the text taps the entry again; performClick reports true
        // when a click listener took the tap, so the negation keeps waitFor polling instead of
        // ending on the tap.
        waitFor(() -> texts(main.findViewById(R.id.popoverContainer)).contains(text) || !main.findViewById(R.id.becomeVip).performClick());
    }

        /** Taps "Buy VIP" and completes the purchase on the Play Store's screen. */
    private void buy(Activity screen) {
        // The tap launches the BUY_INTENT's PendingIntent; Robolectric records it as an
        // IntentSender request with the app's request code.
        screen.findViewById(R.id.btn_buy_subscription).performClick();
        ShadowActivity.IntentSenderRequest req = shadowOf(screen).getLastIntentSenderRequest();
        // The intent that request started is the PurchaseActivity one getBuyIntent built, with
        // package, SKU and payload extras.
        Intent toStore = shadowOf(app).getNextStartedActivity();
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, toStore).create().get();
        // Creating PurchaseActivity sets its result; passing that result and the recorded request
        // code to onActivityResult completes the purchase as the system would.
        shadowOf(screen).callOnActivityResult(req.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /**
     * Read under the store's lock, like every other access to the account record.
     */
    private boolean isVip(Member member) {
        synchronized (server.store) {
            return server.store.byId(member.id).vip;
        }
    }

    private String subscription(Member member) {
        synchronized (server.store) {
            return server.store.byId(member.id).subscriptionStatus;
        }
    }
}
