/*
 * Drives the contacts tab of the main screen against the test server. Each test seeds members,
 * messages or VIP flags through the server and opens the tab as one member with openContacts. It
 * then checks the rows, the ad banner, paging, pull-to-refresh, search, navigation and deletion.
 * openContacts keeps the main screen's controller in main, so a test can pause, stop and restart
 * that screen around a chat it opens. row maps a list position to the row laid out for it.
 * longPress sends a raw touch down and up across the long-press timeout and returns the
 * confirmation dialog.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity_;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contacts tab of the main screen (JOBS.md section 7, C1 to C6). */
public class ContactsTest extends AppTestBase {

    @Test
    public void listShowsConversationsWithUnreadCountAndTheBanner() throws Exception {
        Member anna = member("Anna", "f");
        // Each message written to Anna gives her one contact with one unread message.
        member("Boris", "m").write(anna.id, "Hello Anna");
        Member carl = member("Carl", "m");
        carl.write(anna.id, "Hi there");
        synchronized (server.store) {
            // Carl is made VIP for one day from now (86400000 ms).
            server.store.byId(carl.id).vip = true;
            server.store.byId(carl.id).vipUntil = System.currentTimeMillis() + 86400000L;
        }
        // Anna writes last, so Dan's conversation is the newest.
        anna.write(member("Dan", "m").id, "Hey Dan");

        FragmentContacts contacts = openContacts(anna);

        // Rows run newest first. Dan's row has no unread count, since Anna wrote that message
        // herself, while Carl and Boris each show 1. Only Carl carries the VIP label.
        assertEquals(List.of("Dan", INFO), texts(row(contacts, 0)));
        assertEquals(List.of("1", "Carl", "VIP", INFO), texts(row(contacts, 1)));
        assertEquals(List.of("1", "Boris", INFO), texts(row(contacts, 2)));
        // With conversations present, the empty-inbox message is hidden and the banner shows its
        // ad.
        assertEquals(View.GONE, contacts.getView().findViewById(R.id.emptyInboxMessage).getVisibility());
        assertTrue(texts(contacts.getView().findViewById(R.id.adView)).contains("Ad"));
    }

    @Test
    public void emptyInboxShowsItsMessage() throws Exception {
        FragmentContacts contacts = openContacts(member("Anna", "f"));

        // With no messages at all, the list is empty and only the empty-inbox text shows.
        assertEquals(0, list(contacts).getAdapter().getCount());
        assertEquals(List.of("No conversations yet. Like someone in a game to start one."),
                texts(contacts.getView().findViewById(R.id.emptyInboxMessage)));
    }

    @Test
    public void scrollingToTheEndPagesInMore() throws Exception {
        Member anna = member("Anna", "f");
        // Twenty-five senders, so a first page of 20 leaves five for the next page.
        for (int i = 1; i <= 25; i++) {
            member("Man" + i, "m").write(anna.id, "Hello");
        }
        FragmentContacts contacts = openContacts(anna);
        ListView list = list(contacts);
        assertEquals(20, list.getAdapter().getCount());

        // Selecting the last row of the first page starts the load of the next one.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 25);
        // Scrolling to the last position lays out Man1, the oldest conversation.
        list.setSelection(24);
        waitFor(() -> texts(list).contains("Man1"));
        // The count stays at 25 with the end reached, so rows are not loaded twice.
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void pullToRefreshShowsNewConversations() throws Exception {
        Member anna = member("Anna", "f");
        member("Boris", "m").write(anna.id, "Hello Anna");
        FragmentContacts contacts = openContacts(anna);
        // Carl writes after the list has loaded, so only a refresh can bring his row in.
        member("Carl", "m").write(anna.id, "Hi there");

        View pull = contacts.getView().findViewById(R.id.pullToRefresh);
        // Ten density-independent pixels in screen pixels, so the drag covers the same distance on
        // any display density.
        float down = 10 * pull.getResources().getDisplayMetrics().density;
        swipe(pull, 50, down, 0, down * 9);

        // The refresh brings in Carl's new conversation next to Boris's.
        waitFor(() -> list(contacts).getAdapter().getCount() == 2);
        // Index 0 of a row's texts is its unread count, so index 1 is the name; Carl's newer
        // conversation comes first.
        assertEquals("Carl", texts(row(contacts, 0)).get(1));
        // Once the refresh finishes, its label no longer shows.
        assertFalse(texts(pull).contains("Refreshing..."));
    }

    @Test
    public void searchNarrowsTheListAndDeletingOrClearRestoresIt() throws Exception {
        Member anna = member("Anna", "f");
        member("Boris", "m").write(anna.id, "Hello Anna");
        member("Carl", "m").write(anna.id, "Hi there");
        FragmentContacts contacts = openContacts(anna);
        EditText search = contacts.getView().findViewById(R.id.searchInput);

        // Lower-case "bor" must match Boris.
        search.setText("bor");
        // Moves the main looper's clock on by 500 ms, so work that typing posted with a delay can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list(contacts).getAdapter().getCount() == 1);
        assertEquals("Boris", texts(row(contacts, 0)).get(1));

        // Deleting the last character leaves "bo", which still matches only Boris, yet both rows
        // must come back. A deletion restores the full list rather than filtering again.
        search.getText().delete(2, 3);
        waitFor(() -> list(contacts).getAdapter().getCount() == 2);
        search.setText("bor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list(contacts).getAdapter().getCount() == 1);

        View clear = contacts.getView().findViewById(R.id.clearBtn);
        // The clear button shows while the box holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        waitFor(() -> list(contacts).getAdapter().getCount() == 2);
        // Clearing empties the box and restores both rows, newest first.
        assertEquals("", search.getText().toString());
        assertEquals("Carl", texts(row(contacts, 0)).get(1));
    }

    @Test
    public void rowOpensTheChatAndAvatarTheProfile() throws Exception {
        Member anna = member("Anna", "f");
        member("Boris", "m").write(anna.id, "Hello Anna");
        FragmentContacts contacts = openContacts(anna);

        // Tapping the row opens the chat on the profile screen.
        row(contacts, 0).performClick();
        // The main screen is paused and stopped, as it would be when the chat covers it.
        main.pause().stop();
        ProfileActivity_ chat = startNext(ProfileActivity_.class);
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("Hello Anna"));
        // Closing the chat and bringing the main screen back must refresh the row.
        chat.finish();
        main.restart().start().resume();
        // Boris's unread count is gone once the thread has been read.
        waitFor(() -> !texts(row(contacts, 0)).contains("1"));

        // A tap on the row's photo opens the same screen, but on the profile page (page 0).
        row(contacts, 0).findViewById(R.id.imageView).performClick();
        ProfileActivity_ profile = startNext(ProfileActivity_.class);
        assertEquals(0, ((ViewPager) profile.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void longPressDeletesTheConversationAfterConfirmation() throws Exception {
        Member anna = member("Anna", "f");
        member("Boris", "m").write(anna.id, "Hello Anna");
        member("Carl", "m").write(anna.id, "Hi there");
        FragmentContacts contacts = openContacts(anna);

        // Row 1 is Boris's conversation, the older of the two.
        AlertDialog confirm = longPress(row(contacts, 1));
        // The long press brings up the dialog without also opening the chat.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.delete_conversation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After confirming, only Carl's conversation is left.
        waitFor(() -> list(contacts).getAdapter().getCount() == 1);
        assertEquals("Carl", texts(row(contacts, 0)).get(1));
        synchronized (server.store) {
            // The deletion marks Boris's message as deleted for Anna only; Carl's message is left
            // as it was.
            assertTrue(server.store.messages.get(0).deletedFor.contains(anna.id));
            assertFalse(server.store.messages.get(1).deletedFor.contains(anna.id));
        }
    }

    @Test
    public void conversationFoundBySearchIsDeletedFromTheList() throws Exception {
        Member anna = member("Anna", "f");
        member("Boris", "m").write(anna.id, "Hello Anna");
        member("Carl", "m").write(anna.id, "Hi there");
        FragmentContacts contacts = openContacts(anna);
        ((EditText) contacts.getView().findViewById(R.id.searchInput)).setText("bor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list(contacts).getAdapter().getCount() == 1);

        // The only row shown under the search is Boris's, which is deleted here.
        longPress(row(contacts, 0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Waits until the server has marked Boris's message deleted for Anna.
        waitFor(() -> {
            synchronized (server.store) {
                return server.store.messages.get(0).deletedFor.contains(anna.id);
            }
        });
        // After the deletion the list ends with Carl as its only row, so the deleted conversation
        // does not come back.
        waitFor(() -> list(contacts).getAdapter().getCount() == 1 && texts(row(contacts, 0)).contains("Carl"));
    }

    @Test
    public void vipAccountGetsTheBannerCollapsed() throws Exception {
        Member anna = member("Anna", "f");
        synchronized (server.store) {
            server.store.byId(anna.id).vip = true;
            server.store.byId(anna.id).vipUntil = System.currentTimeMillis() + 86400000L;
        }
        FragmentContacts contacts = openContacts(anna);

        View ad = contacts.getView().findViewById(R.id.adView);
        // For a VIP member the banner is collapsed to zero height and shows no ad.
        assertEquals(0, ad.getLayoutParams().height);
        assertFalse(texts(ad).contains("Ad"));
    }

    /** Age and place of every member (born 1 May 1990, in Tallinn) as a row shows them. */
    private static final String INFO = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears() + ", Tallinn, Estonia";

    /**
     * Set by openContacts. The tests use it to pause, stop and restart the main screen around a
     * chat.
     */
    private ActivityController<MainActivity_> main;

    /**
     * Signs the app in as me, starts it and taps the contacts tab; returns once the list has loaded.
     * The main screen has settled first: a game page that loads late would put its tutorial over a chat opened from here.
     */
    private FragmentContacts openContacts(Member me) throws Exception {
        main = startSettled(me);
        MainActivity_ activity = main.get();
        // The contacts fragment and its view must exist before its tab is tapped.
        waitFor(() -> fragment(activity, FragmentContacts.class) != null && fragment(activity, FragmentContacts.class).getView() != null);
        activity.findViewById(R.id.chatBtn).performClick();
        FragmentContacts contacts = fragment(activity, FragmentContacts.class);
        // The list is loaded once its loader is no longer visible.
        waitFor(() -> contacts.getView().findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        // Page 1 of the main screen's pager is the contacts tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        return contacts;
    }

    private static ListView list(FragmentContacts contacts) {
        return contacts.getView().findViewById(R.id.list);
    }

    /**
     * A finger held on the row, through the list, past the long-press time and lifted; returns the dialog that shows.
     * The rows' photos show first: one that arrives while the finger is down lays the list out anew, which drops the press.
     */
    private static AlertDialog longPress(View row) throws Exception {
        ViewGroup list = (ViewGroup) row.getParent();
        // Lets time pass until every laid-out row has a drawable in its photo view.
        whileTimePasses(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // The touch point is the row's centre in the list's coordinates. x is half the row's
        // width, and y adds the row's top offset inside the list.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // The same down time goes into both events, so the list treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down 100 ms past the platform's long-press timeout, so the long press
        // fires before the lift.
        pass(ViewConfiguration.getLongPressTimeout() + 100);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Goes on only once a dialog has been shown, and returns the newest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The row on screen for the contact at this position (the list scrolled to show it). */
    private static View row(FragmentContacts contacts, int position) {
        ListView list = list(contacts);
        // Child indexes count from the first visible position. A position outside the laid-out
        // rows gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
