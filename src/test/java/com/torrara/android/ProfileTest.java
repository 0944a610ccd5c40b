/*
 * Tests another member's profile screen under Robolectric against an in-process test server whose
 * store they seed and then inspect. Each test creates members, opens one member's profile as seen
 * by another through openProfile, and waits with shows until the name and the chat page have
 * loaded. It then taps controls and checks the screen, toasts, dialogs and the server store. Every
 * read or write of server.store happens inside synchronized(server.store), and views and reports
 * copy their lists under that lock so assertions work on snapshots. openProfile keeps the
 * controllers in fields, so the recreate step in the Instagram test depends on it having run
 * first.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.torrara.android.app.views.FragmentChat;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity;
import com.torrara.android.app.views.ProfileActivity_;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.widget.popovers.PopoverBecomeVIP;
import com.torrara.android.widget.popovers.PopoverBigImage;
import com.torrara.android.widget.popovers.PopoverBigInstagram;
import com.torrara.android.widget.popovers.PopoverReportDialog;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Another member's profile (page 0 of the profile screen) and what can be done from it. */
public class ProfileTest extends AppTestBase {

    @Test
    public void anotherProfileShowsWhatTheServerSends() throws Exception {
        // Anna's profile form sets coded values for about, height, smoking, education, dating
        // purposes and languages, which the screen turns into the labels checked below.
        Member anna = member("Anna", "f");
        anna.call("POST", "/api/edit_profile_save", "about=I+love+hiking&height=170&smoking=1&education=5&dating_purposes=1,4&languages=12,13");
        anna.uploadPhoto();
        makeVip(anna);
        Member ben = member("Ben", "m");

        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        List<String> seen = texts(root(screen));
        // Period.getYears counts whole years only, so on the day before the birthday the expected
        // age is still one year less.
        int age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears();
        // Each label must be the full text of some view, because contains on the collected list
        // matches whole strings, not parts of them.
        for (String text : new String[] {age + ", Tallinn, Estonia", "I love hiking", "Friendship", "Relationship",
                "Taurus", "Higher", "Non-smoker", "English, Estonian", "170", "Chat", "Report", "Block"}) {
            assertTrue(text + " in " + seen, seen.contains(text));
        }
        assertFalse(seen.contains("Flirt"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vipBadge).getVisibility());
        // The single uploaded photo should give a photo pager with exactly one page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.photoPager)).getAdapter().getCount());
        // The server records the profile view on its own thread, so the test waits; each entry is
        // a pair of viewer id and viewed id.
        waitFor(() -> views().size() == 1);
        assertEquals(ben.id, views().get(0)[0]);
        assertEquals(anna.id, views().get(0)[1]);
    }

    @Test
    public void chatButtonOpensTheChatWhereTheyMayWrite() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        // Anna writing first opens a conversation, which lets Ben reach the chat without being
        // VIP, unlike in the next test.
        anna.write(ben.id, "Hi Ben");
        ProfileActivity_ screen = openProfile(ben, anna);
        // The wait also requires the message text on screen, so the chat page has its conversation
        // before Chat is tapped.
        waitFor(() -> shows(screen, "Anna") && texts(root(screen)).contains("Hi Ben"));

        screen.findViewById(R.id.openChat).performClick();
        // Idling the main looper runs the work the click posted before the pager page is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Page 1 of the pager is the chat and page 0 the profile, and no popover is left over.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.GONE, screen.findViewById(R.id.popoverContainer).getVisibility());
    }

    @Test
    public void chatButtonOffersVipWhereTheAccountMayNotWrite() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        screen.findViewById(R.id.openChat).performClick();
        // With no conversation and no VIP, Chat brings up a popover instead of changing the page.
        waitFor(() -> popover(screen) != null);

        assertTrue(popover(screen) instanceof PopoverBecomeVIP);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aVipMemberReachesTheChatWithoutAConversation() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        // VIP status set directly in the store is enough to pass the chat check without any
        // message.
        makeVip(ben);
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        screen.findViewById(R.id.openChat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(null, popover(screen));
    }

    @Test
    public void reportSendsTheTextAndThanks() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        screen.findViewById(R.id.reportBtn).performClick();
        // The report popover is built after the click, so the test waits before typing into its
        // message field.
        waitFor(() -> popover(screen) instanceof PopoverReportDialog);
        ((EditText) popover(screen).findViewById(R.id.message)).setText("Fake photos");
        popover(screen).findViewById(R.id.send).performClick();

        // The toast and the closed popover show right after Send, but the server stores the report
        // later, hence the wait before reading reports.
        assertEquals(screen.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.popoverContainer).getVisibility());
        waitFor(() -> reports().size() == 1);
        assertEquals(ben.id, reports().get(0).from);
        assertEquals(anna.id, reports().get(0).userId);
        assertEquals("Fake photos", reports().get(0).message);
    }

    @Test
    public void blockAsksThenBlocksAndLeaves() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        screen.findViewById(R.id.blockBtn).performClick();
        // Block asks first; nothing is stored until the positive button is pressed, which the
        // assertFalse before that tap shows.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.block_this_user), shadowOf(ask).getMessage().toString());
        assertFalse(blocked(ben, anna));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // On success the screen finishes and the block is found in the store afterwards.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        assertTrue(blocked(ben, anna));
    }

    @Test
    public void whenTheServerRefusesBlockOrDeleteTheScreenSaysSoAndStays() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        anna.write(ben.id, "Hi Ben");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));
        // Removing Anna's account from the store makes the block and delete requests about her
        // fail on the server.
        synchronized (server.store) {
            server.store.accounts.remove(anna.email);
        }

        screen.findViewById(R.id.blockBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Clearing toasts keeps the second wait from being satisfied by the toast of the failed
        // block.
        ShadowToast.reset();
        tapDelete(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deleteConversationAsksAndLeaves() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        anna.write(ben.id, "Hi Ben");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        tapDelete(screen);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.delete_conversation), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        synchronized (server.store) {
            // Deleting marks the conversation's only message as deleted for Ben rather than
            // removing it from the store.
            assertTrue(server.store.messages.get(0).deletedFor.contains(ben.id));
        }
    }

    @Test
    public void aPhotoOpensFullSize() throws Exception {
        Member anna = member("Anna", "f");
        anna.uploadPhoto();
        anna.uploadPhoto();
        Member ben = member("Ben", "m");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));
        ViewPager photos = screen.findViewById(R.id.photoPager);
        // The photo pager builds its pages lazily, so the image view may not exist yet right after
        // the name shows.
        waitFor(() -> photos.findViewById(R.id.imageView) != null);

        photos.findViewById(R.id.imageView).performClick();
        waitFor(() -> popover(screen) instanceof PopoverBigImage);

        PopoverBigImage big = (PopoverBigImage) popover(screen);
        // The full-size popover pages through both photos, and its counter starts at 1 of 2.
        assertEquals(2, ((ViewPager) big.findViewById(R.id.photoPager)).getAdapter().getCount());
        assertEquals("1", ((TextView) big.findViewById(R.id.currentItem)).getText().toString());
        assertEquals("2", ((TextView) big.findViewById(R.id.itemsCount)).getText().toString());
        big.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.popoverContainer).getVisibility());
    }

    @Test
    public void anInstagramPhotoOpensFullSize() throws Exception {
        Member anna = member("Anna", "f");
        // Turns Instagram on for Anna, then two photos are added straight into her store entry.
        anna.call("POST", "/api/set_social", "type=instagram&state=true");
        synchronized (server.store) {
            // The photos are added in this order, so tapping grid child 1 picks the second one and
            // the popover reads 2 of 2 with "yesterday".
            for (String day : new String[] {"2 days ago", "yesterday"}) {
                server.store.byId(anna.id).instagramPhotos.add(Map.of("created_time", "0", "fuzzy_date", day,
                        "photo", server.url() + "/img/nophoto_f_large", "small_photo", server.url() + "/img/nophoto_f_small", "username", "anna.insta"));
            }
        }
        Member ben = member("Ben", "m");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));
        assertEquals("2 Instagram photos", text(screen, R.id.instagramPhotosLabel));
        // The grid sits inside the Instagram pager, whose views are built after the profile loads,
        // hence the wait on its child count.
        ViewGroup grid = screen.findViewById(R.id.instagramPhotosPager).findViewById(R.id.instagramGridview);
        waitFor(() -> grid.getChildCount() == 2);

        grid.getChildAt(1).performClick();
        waitFor(() -> popover(screen) instanceof PopoverBigInstagram);
        View big = popover(screen);
        assertEquals(List.of("2", "2", "anna.insta", "yesterday"), List.of(text(big.findViewById(R.id.currentItem)),
                text(big.findViewById(R.id.itemsCount)), text(big.findViewById(R.id.username)), text(big.findViewById(R.id.fuzzyDate))));
        big.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.popoverContainer).getVisibility());

        // Turned, the screen is made anew, and the photo page the system brings back keeps its photos.
        ProfileActivity_ turned = profile.recreate().get();
        assertEquals(2, ((GridView) turned.findViewById(R.id.instagramGridview)).getAdapter().getCount());
    }

    @Test
    public void anotherUserOpenedOnTheScreenIsTheOneWhoseConversationIsDeleted() throws Exception {
        Member anna = member("Anna", "f");
        Member carl = member("Carl", "m");
        Member ben = member("Ben", "m");
        anna.write(ben.id, "Hi Ben");
        carl.write(ben.id, "Hi from Carl");
        ProfileActivity_ screen = openProfile(ben, anna);
        waitFor(() -> shows(screen, "Anna"));

        // Posting OpenProfileEvent on the app's bus switches the already open screen to Carl,
        // without starting a new activity.
        OttoBus_.getInstance_(app).post(new OpenProfileEvent(carl.id, false));
        waitFor(() -> shows(screen, "Carl"));
        tapDelete(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        synchronized (server.store) {
            for (Store.Message m : server.store.messages) {
                // Only Carl's message becomes deleted for Ben and Anna's does not, so delete acts
                // on whoever the screen currently shows.
                assertEquals(m.from.equals(carl.id), m.deletedFor.contains(ben.id));
            }
        }
    }

    @Test
    public void aBannedAccountIsInactiveAndTheScreenCloses() throws Exception {
        Member anna = member("Anna", "f");
        Member ben = member("Ben", "m");
        synchronized (server.store) {
            // The ban is set before the screen opens, so loading the profile leads to the
            // account_inactive toast and the screen finishing.
            server.store.byId(anna.id).banned = true;
        }
        ProfileActivity_ screen = openProfile(ben, anna);

        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.account_inactive), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Set by openProfile and kept so later steps, such as recreate, reach the same screens.
     */
    private ActivityController<MainActivity_> main;
    private ActivityController<ProfileActivity_> profile;

    private void makeVip(Member member) {
        synchronized (server.store) {
            server.store.byId(member.id).vip = true;
            // VIP for one day: 86400000 ms is 24 hours from now.
            server.store.byId(member.id).vipUntil = System.currentTimeMillis() + 86400000L;
        }
    }

    /** Starts the app as me and opens another's profile as a contact row does (profile page, not chat); the main screen goes behind it. */
    private ProfileActivity_ openProfile(Member me, Member other) throws Exception {
        // The main screen is started, then paused and stopped, so it sits behind the profile as it
        // would after a contact row was tapped.
        main = startSettled(me);
        main.pause().stop();
        Intent intent = new Intent(app, ProfileActivity_.class);
        intent.putExtra(ProfileActivity.INTENT_PROFILE_SENDER_ID, other.id);
        // False here opens the profile page first instead of the chat page.
        intent.putExtra(ProfileActivity.INTENT_PROFILE_CHAT_EXTRA, false);
        profile = Robolectric.buildActivity(ProfileActivity_.class, intent).setup();
        return profile.get();
    }

    /** The top bar's delete control: the word "Delete" over its button; a tap reaches whichever of the two takes clicks. */
    private static void tapDelete(ProfileActivity_ screen) {
        View word = screen.findViewById(R.id.delete), button = screen.findViewById(R.id.deleteBtn);
        assertEquals(View.VISIBLE, button.getVisibility());
        // performClick returns true only when a listener ran, so the assertion proves the tap
        // reached a view that handles it.
        assertTrue((word.hasOnClickListeners() ? word : button).performClick());
    }

    /** Whether the profile page shows this member's profile and the chat page has loaded (taps on Chat wait for it). */
    private static boolean shows(ProfileActivity_ screen, String name) {
        // Takes the fragment at pager position 1 from the adapter, the chat page whose loading
        // flag gates the check.
        FragmentChat chat = (FragmentChat) ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter()).getItem(1);
        return name.equals(((TextView) screen.findViewById(R.id.nameView)).getText().toString()) && !chat.isLoading();
    }

    private static View root(ProfileActivity_ screen) {
        return screen.getWindow().getDecorView();
    }

    /** What the screen's popover container shows, or null. */
    private static View popover(ProfileActivity_ screen) {
        View container = screen.findViewById(R.id.popoverContainer);
        ViewGroup inner = container.findViewById(R.id.container);
        // Only a visible container with at least one child counts; a hidden container with a
        // leftover child gives null.
        return container.getVisibility() == View.VISIBLE && inner.getChildCount() > 0 ? inner.getChildAt(0) : null;
    }

    private List<String[]> views() {
        synchronized (server.store) {
            // The copy is made under the store lock, so the caller reads a snapshot while server
            // threads may still add entries.
            return new java.util.ArrayList<>(server.store.views);
        }
    }

    private List<Store.Report> reports() {
        synchronized (server.store) {
            return new java.util.ArrayList<>(server.store.reports);
        }
    }

    private boolean blocked(Member who, Member whom) {
        synchronized (server.store) {
            // blocks maps a blocker id to the ids they blocked; a missing key means that member
            // has blocked no one.
            return server.store.blocks.containsKey(who.id) && server.store.blocks.get(who.id).contains(whom.id);
        }
    }
}
