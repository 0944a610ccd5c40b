/*
 * Covers the main screen's startup and navigation for a signed-in member. Startup first shows the
 * cached profile and then the server's copy. It builds two pages, reports the device location, and
 * asks for a photo when the member has none. Other tests check the unread-chat badge, switching
 * pages from the top bar and back, the drawer and each entry it opens, and the VIP entry, which
 * offers buying to non-VIP members and cancelling to active subscribers. Most tests start from
 * started(...) and, where they hold server.store's lock, use it to see state before the server can
 * answer.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import com.torrara.android.app.views.HelpActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.MyProfileActivity_;
import com.torrara.android.app.views.SettingsActivity_;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;

public class MainScreenTest extends MainScreenTestBase {

    @Test
    public void startUpShowsCachedThenServerProfileBuildsPagesSendsLocationAndAsksForPhoto() throws Exception {
        Member anna = member("Anna", "f");
        signInApp(anna);
        // This first run caches Anna's profile under her original name, so the next launch has
        // something to show before the server answers.
        ActivityController<MainActivity_> first = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(() -> "Anna".equals(text(first.get(), R.id.username)));
        first.pause().stop().destroy();
        synchronized (server.store) {
            // Renaming her on the server after the cache is written lets the test tell cached data
            // from fresh data.
            server.store.byId(anna.id).name = "Anna Maria";
        }
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(59.437);
        here.setLongitude(24.754);
        // A last-known network location is planted so the screen has a position to send on
        // startup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity_ main;
        synchronized (server.store) {
            // Under the store lock the server cannot answer yet, so the name shown must come from
            // the cache.
            main = launch(MainActivity_.class);
            assertEquals("Anna", text(main, R.id.username));
        }
        waitFor(() -> "Anna Maria".equals(text(main, R.id.username)));
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(() -> texts(pager).contains("No conversations yet. Like someone in a game to start one."));
        // The main pager has two pages, games and chat, and the radar loader is inside it.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.radarLoader) != null);
        // Anna was created without a photo, so the top prompt asks for one.
        waitFor(() -> texts(main.findViewById(R.id.topPopoverContainer)).contains("Add your photo"));
        waitFor(() -> {
            synchronized (server.store) {
                return server.store.byId(anna.id).x != null;
            }
        });
        synchronized (server.store) {
            // The server stores longitude as x and latitude as y, each checked to within 0.0001
            // degrees.
            assertEquals(24.754, server.store.byId(anna.id).x, 0.0001);
            assertEquals(59.437, server.store.byId(anna.id).y, 0.0001);
        }
    }

    @Test
    public void unreadBadgeShowsServerCountAndNoPhotoPromptWithPhoto() throws Exception {
        Member anna = withPhoto(member("Anna", "f"));
        Member bob = member("Bob", "m");
        bob.write(anna.id, "Hi Anna");
        bob.write(anna.id, "Are you there?");
        MainActivity_ main = started(anna);
        waitFor(() -> shown(main.findViewById(R.id.chatTicker)));
        // Two unread messages from Bob give a badge of "2".
        assertEquals("2", text(main, R.id.chatTicker));
        // A short wait gives the photo prompt time to appear if it was going to, so its absence
        // means something.
        settle(300);
        assertFalse(shown(main.findViewById(R.id.topPopoverContainer)));
    }

    @Test
    public void topBarSwitchesPagesAndBackReturnsToGames() throws Exception {
        MainActivity_ main = started(withPhoto(member("Anna", "f")));
        ViewPager pager = main.findViewById(R.id.viewPager);
        main.findViewById(R.id.chatBtn).performClick();
        pass(100);
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.guessMeBtn).performClick();
        pass(100);
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.chatBtn).performClick();
        pass(100);
        // Back on the chat page returns to the games page instead of closing the screen.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuButtonOpensAndClosesDrawer() throws Exception {
        MainActivity_ main = started(withPhoto(member("Anna", "f")));
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View menu = main.findViewById(R.id.leftDrawer);
        main.findViewById(R.id.menuToggleBtn).performClick();
        frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(menu));
        assertEquals(View.VISIBLE, menu.getVisibility());
        main.findViewById(R.id.menuToggleBtn).performClick();
        frames(main, 1000);
        assertFalse(drawer.isDrawerOpen(menu));
    }

    @Test
    public void drawerOpensMyProfileShareSettingsAndHelp() throws Exception {
        MainActivity_ main = started(withPhoto(member("Anna", "f")));
        main.findViewById(R.id.menuToggleBtn).performClick();
        frames(main, 500);
        main.findViewById(R.id.openMyProfile).performClick();
        // The drawer's my-profile entry is launched for a result with request code 26.
        assertEquals(26, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.findViewById(R.id.myAvatar).performClick();
        Intent myProfile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyProfileActivity_.class.getName(), myProfile.getComponent().getClassName());

        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.help).performClick();
        HelpActivity_ help = startNext(HelpActivity_.class);
        assertFalse(help.isFinishing());

        main.findViewById(R.id.settings).performClick();
        // Opening settings closes the main screen, whereas opening help leaves it open.
        assertTrue(main.isFinishing());
        SettingsActivity_ settings = startNext(SettingsActivity_.class);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void drawerOffersVipOrItsManagement() throws Exception {
        MainActivity_ main = started(withPhoto(member("Anna", "f")));
        main.findViewById(R.id.becomeVip).performClick();
        pass(100);
        assertTrue(texts(main.findViewById(R.id.popoverContainer)).contains("Buy VIP"));
        main.onBackPressed();
        screen.pause().stop().destroy();

        Member bea = withPhoto(member("Bea", "f"));
        synchronized (server.store) {
            server.store.byId(bea.id).vip = true;
            server.store.byId(bea.id).subscriptionStatus = "active";
            // Bea's VIP is active and runs for ten more days, since 86400000 ms is one day.
            server.store.byId(bea.id).vipUntil = System.currentTimeMillis() + 86400000L * 10;
        }
        MainActivity_ vip = started(bea);
        assertEquals(vip.getString(R.string.you_are_vip), text(vip, R.id.vipTitle));
        vip.findViewById(R.id.becomeVip).performClick();
        pass(100);
        // For a VIP, the same drawer entry offers to cancel the subscription rather than buy one.
        assertTrue(texts(vip.findViewById(R.id.popoverContainer)).contains(vip.getString(R.string.cancel_my_vip_subscription)));
    }
}
