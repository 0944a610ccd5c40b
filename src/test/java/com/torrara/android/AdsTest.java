package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.torrara.android.app.views.ProfileActivity;
import com.torrara.android.app.views.ProfileActivity_;
import com.torrara.android.storage.Preferences_;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** The full-screen ad: each screen page the user opens counts one page view. */
public class AdsTest extends AppTestBase {

    @Test
    public void nonVipSeesTheInterstitialAfterFivePageViewsAndFiveMinutes() throws Exception {
        Member boris = member("Boris", "m");
        Member anna = member("Anna", "f");
        anna.uploadPhoto();
        startMain(anna).pause().stop();     // games and contacts: 2 page views
        viewProfile(boris, "Boris");        // profile and chat: 4
        assertTrue(PublisherInterstitialAd.SHOWN.isEmpty());

        viewProfile(boris, "Boris");        // the 5th shows it
        assertEquals(1, PublisherInterstitialAd.SHOWN.size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(texts(ad.getWindow().getDecorView()).contains("Ad"));
        tap(ad.getWindow().getDecorView(), "Close");
        assertFalse(ad.isShowing());

        for (int i = 0; i < 3; i++) {
            viewProfile(boris, "Boris");    // 7 more within five minutes: none
        }
        assertEquals(1, PublisherInterstitialAd.SHOWN.size());
        fiveMinutesPass();
        viewProfile(boris, "Boris");
        assertEquals(2, PublisherInterstitialAd.SHOWN.size());
    }

    @Test
    public void vipNeverSeesTheInterstitial() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        synchronized (server.store) {
            Store.Account a = server.store.byId(anna.id);
            a.vip = true;
            a.subscriptionStatus = "active";
            a.vipUntil = System.currentTimeMillis() + 30 * 86400000L;
        }
        anna.uploadPhoto();
        startMain(anna).pause().stop();
        for (int i = 0; i < 5; i++) {
            viewProfile(boris, "Boris");    // 12 page views in all
        }
        assertTrue(PublisherInterstitialAd.SHOWN.isEmpty());
    }

    /** Opens the member's profile screen (its profile and chat pages), then goes back. */
    private void viewProfile(Member member, String name) throws Exception {
        ActivityController<ProfileActivity_> profile = Robolectric.buildActivity(ProfileActivity_.class,
                new Intent(app, ProfileActivity_.class).putExtra(ProfileActivity.INTENT_PROFILE_SENDER_ID, member.id)).setup();
        waitFor(() -> texts(profile.get().getWindow().getDecorView()).contains(name));
        profile.pause().stop().destroy();
    }

    /** The app's clock runs on real time: the last interstitial is moved five minutes back. */
    private void fiveMinutesPass() {
        Preferences_ prefs = new Preferences_(app);
        prefs.lastInterstitialAdsCallTime().put(prefs.lastInterstitialAdsCallTime().get() - 5 * 60 * 1000L);
    }
}
