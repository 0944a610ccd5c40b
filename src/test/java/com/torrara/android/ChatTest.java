/*
 * Drives the chat page end to end against the test server: each test creates members, sets up
 * messages or a match through the server, and opens the thread as one member with openChat.
 * openChat goes through the contacts tab and returns the profile screen once the chat page has
 * loaded. The tests then check the chat's message list, input box, popover and pager, and what the
 * server's store holds. The helpers build push payloads, run the push service by hand, shake the
 * emulated accelerometer and trim sent-time labels so expected texts compare by date. Reads of
 * server.store hold its lock.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrara.android.app.models.GCMMessage;
import com.torrara.android.app.views.FragmentChat;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.ProfileActivity_;
import com.torrara.android.gcm.GcmIntentService;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The chat page of the profile screen (JOBS.md section 9, I1 to I6). */
public class ChatTest extends AppTestBase {

    @Test
    public void threadShowsItsIntroAndMessages() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        // Boris writes first and Anna replies, so Anna's reply is the last message and the one the
        // status lines below describe.
        boris.write(anna.id, "Hello Anna");
        anna.write(boris.id, "Hi Boris");

        ProfileActivity_ screen = openChat(anna, "Boris");

        // The expected rows are the intro line, the two messages oldest first, then two status
        // lines for the last message. shorten cuts the clock time off the Sent line, so only
        // today's date has to match.
        assertEquals(List.of("Your conversation with Boris", "Hello Anna", "Hi Boris", "Sent: " + today(), "Read: Find out"),
                shorten(texts(list(screen))));
        synchronized (server.store) {
            // The first stored message is Boris's to Anna. Loading the thread as Anna must give it
            // a positive opened value.
            assertTrue(server.store.messages.get(0).opened > 0);
        }
    }

    @Test
    public void scrollingToTheTopLoadsOlderMessages() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        // Twenty-five messages, so a first page of 20 leaves five older ones to load.
        for (int i = 1; i <= 25; i++) {
            boris.write(anna.id, "Message " + i);
        }
        ListView list = list(openChat(anna, "Boris"));
        // The first page holds exactly 20 rows and ends with the newest message.
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(texts(list).contains("Message 25"));

        // Selecting position 0 brings the top of the list on screen, which starts the load of
        // older messages.
        list.setSelection(0);
        waitFor(() -> list.getAdapter().getCount() == 25);
        // Once all 25 rows are in, the list is scrolled to the top again, so Message 1 is laid out
        // before it is looked for.
        list.setSelection(0);
        waitFor(() -> texts(list).contains("Message 1"));
    }

    @Test
    public void sentMessageShowsWithItsTimeAndReachesTheOtherAccount() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        boris.write(anna.id, "Hello Anna");
        ProfileActivity_ screen = openChat(anna, "Boris");

        EditText box = fragment(screen, FragmentChat.class).getView().findViewById(R.id.messageEdit);
        box.setText("Nice to meet you");
        fragment(screen, FragmentChat.class).getView().findViewById(R.id.sendBtn).performClick();

        // The new message must show together with a Sent line dated today.
        waitFor(() -> shorten(texts(list(screen))).containsAll(List.of("Nice to meet you", "Sent: " + today())));
        // A successful send empties the input box.
        assertEquals("", box.getText().toString());
        // From Boris's side, Anna is his first contact, with one new message: only Anna's message
        // counts as new to him.
        JsonNode contact = boris.call("GET", "/api/mailbox_get_contacts", null).path("contacts").path(0);
        assertEquals("Anna", contact.path("username").getTextValue());
        assertEquals(1, contact.path("new_messages").getIntValue());
        JsonNode messages = boris.call("GET", "/api/mailbox_get_thread?contact_id=" + anna.id + "&offset=0", null)
                .path("thread").path("messages");
        // Index 0 is Boris's own Hello Anna, so the new message sits at index 1, from Anna's id.
        assertEquals("Nice to meet you", messages.path(1).path("text").getTextValue());
        assertEquals(anna.id, messages.path(1).path("fromuser").getTextValue());
    }

    @Test
    public void blankMessageIsNotSent() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        boris.write(anna.id, "Hello Anna");
        ProfileActivity_ screen = openChat(anna, "Boris");

        ((EditText) fragment(screen, FragmentChat.class).getView().findViewById(R.id.messageEdit)).setText("   ");
        fragment(screen, FragmentChat.class).getView().findViewById(R.id.sendBtn).performClick();
        // The sleep plus an idle main looper give any send the time to reach the server and the
        // list before the checks below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows: the intro and Boris's message, with nothing added for the blank text.
        assertEquals(2, list(screen).getAdapter().getCount());
        synchronized (server.store) {
            // The store still holds only Boris's message.
            assertEquals(1, server.store.messages.size());
        }
    }

    @Test
    public void pushFromTheOpenContactAppendsTheMessage() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        boris.write(anna.id, "Hello Anna");
        ProfileActivity_ screen = openChat(anna, "Boris");
        String device = pushId();
        // Another app's broadcast of the app's new-message action, with or without its type, reaches no screen.
        app.sendBroadcast(new Intent(GcmIntentService.GCM_MESSAGE_ACTION).putExtra(GcmIntentService.GCM_TYPE, GcmIntentService.NEW_MESSAGE)
                .putExtra(GcmIntentService.MESSAGE, new ObjectMapper().readValue(data(boris, anna, "Forged"), GCMMessage.class)));
        // A second broadcast with no extras at all.
        app.sendBroadcast(new Intent(GcmIntentService.GCM_MESSAGE_ACTION));
        // Runs the main looper so both broadcasts are handled before the real push is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // The message is also stored on the server, so the push matches a real message.
        boris.write(anna.id, "Are you there?");
        String data = data(boris, anna, "Are you there?");
        // deliver must report that the push reached the device id the app registered.
        assertTrue(GoogleCloudMessaging.deliver(device, Map.of("type", "new_message", "data", data)));
        // Runs the push service on the test thread, so the message is handled before the checks
        // below.
        runPushService();

        // The pushed text is appended to the open thread, while the forged one from the broadcasts
        // never shows.
        waitFor(() -> texts(list(screen)).contains("Are you there?"));
        assertFalse(texts(list(screen)).contains("Forged"));
        // With the sender's chat open, no notification is posted, but a vibration pattern is set.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void shakeOffersAPickupLineThatFillsTheMessageBox() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        // Matching first makes the chat open with the match intro instead of a message.
        match(anna, boris);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the chat opens, so it is there when the screen looks
        // up its sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ProfileActivity_ screen = openChat(anna, "Boris");
        assertEquals("You and Boris matched!", ((TextView) fragment(screen, FragmentChat.class).getView().findViewById(R.id.introText)).getText().toString());

        View popover = screen.findViewById(R.id.popoverContainer);
        // Shakes until the popover shows: the pickup lines arrive in the background while the chat opens.
        waitFor(() -> popover.getVisibility() == View.VISIBLE || shake(sensors, accelerometer));
        String line = ((TextView) popover.findViewById(R.id.message)).getText().toString();
        // The failure message shows the line that was actually offered.
        assertTrue(line, Arrays.asList(PICKUP_LINES).contains(line));
        // The popover's next button copies the offered line into the message box.
        popover.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(line, ((EditText) fragment(screen, FragmentChat.class).getView().findViewById(R.id.messageEdit)).getText().toString());
    }

    @Test
    public void avatarOpensTheProfilePage() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        match(anna, boris);
        ProfileActivity_ screen = openChat(anna, "Boris");
        ViewPager pages = screen.findViewById(R.id.viewPager);

        fragment(screen, FragmentChat.class).getView().findViewById(R.id.avatarView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Page 0 of the pager is the profile page; openChat checks that the chat is page 1.
        assertEquals(0, pages.getCurrentItem());
    }

    /**
     * Sensor timestamps in nanoseconds, kept across shake calls so each event is later than every
     * one before. JUnit makes a new instance for each test, so it starts at zero per test.
     */
    private long mSensorTime;

    /** Shakes the phone: five strong accelerations 100 ms apart, left and right. Returns false. */
    private boolean shake(SensorManager sensors, Sensor accelerometer) {
        for (int i = 0; i < 5; i++) {
            // 100 ms in nanoseconds.
            mSensorTime += 100000000L;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 18f : -18f, 0f, 9.8f}).setTimestamp(mSensorTime).build());
        }
        // Returning false keeps the waiting condition false, so shaking goes on until the popover
        // is visible.
        return false;
    }

    /** A chat push's data: a message sent now. */
    private static String data(Member from, Member to, String text) {
        // The text is placed into the JSON as is, so callers pass text without quotes or
        // backslashes. The sent time is in whole seconds, and the sender's name is fixed to Boris,
        // the only sender these tests use.
        return "{\"message_id\":\"7\",\"message_text\":\"" + text + "\",\"sender_id\":\"" + from.id + "\",\"receiver_id\":\""
                + to.id + "\",\"message_sent_at\":" + System.currentTimeMillis() / 1000 + ",\"message_format\":\"1\",\"username\":\"Boris\"}";
    }

    /** Runs the push service the app's receiver started, as the system would (binds to the billing service are passed over). */
    private void runPushService() throws Exception {
        // Goes on only once some service start has been recorded.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started;
        // Takes recorded service starts in order until one names GcmIntentService as its
        // component. Intents with no component, such as binds to billing, are passed over.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        // Builds the service from the intent the receiver sent and handles it right away on the
        // test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    /**
     * The lines the shake popover may offer; which one comes up is not fixed.
     */
    private static final String[] PICKUP_LINES = {"Hi! What made you smile today?", "If you could travel anywhere tomorrow, where would it be?",
            "Coffee or tea? Your answer decides a lot.", "Your photos say you love adventures. Tell me about the best one."};

    /** Both say yes to each other in the yes/no game, which makes a match. */
    private static void match(Member a, Member b) throws Exception {
        // Both members answer yes to the same question about each other.
        a.call("GET", "/api/guessme/set/yes_no?question_id=1&user_id=" + b.id + "&action_type=yes", null);
        b.call("GET", "/api/guessme/set/yes_no?question_id=1&user_id=" + a.id + "&action_type=yes", null);
    }

    /** Signs the app in as me, opens the contacts tab and taps the contact's row; returns once the chat has loaded. */
    private ProfileActivity_ openChat(Member me, String contact) throws Exception {
        // Settled first: a game page that loads late would put its tutorial over the chat.
        ActivityController<MainActivity_> controller = startSettled(me);
        MainActivity_ main = controller.get();
        // The contacts fragment and its view must exist before its tab is tapped.
        waitFor(() -> fragment(main, FragmentContacts.class) != null && fragment(main, FragmentContacts.class).getView() != null);
        // Switches the pager to the contacts tab.
        main.findViewById(R.id.chatBtn).performClick();
        ListView contacts = fragment(main, FragmentContacts.class).getView().findViewById(R.id.list);
        // Goes on only once the contact rows are laid out.
        waitFor(() -> contacts.getChildCount() > 0);
        // Clicks every row whose texts include the contact's name. The loop does not stop at the
        // first match.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (texts(contacts.getChildAt(i)).contains(contact)) {
                contacts.getChildAt(i).performClick();
            }
        }
        // The main screen is paused and stopped, as the system would do when the chat screen comes
        // to the front.
        controller.pause().stop();
        ProfileActivity_ screen = startNext(ProfileActivity_.class);
        // The chat is ready once its view exists and its loader is no longer visible.
        waitFor(() -> fragment(screen, FragmentChat.class).getView() != null && fragment(screen, FragmentChat.class).getView().findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        // Page 1 of the profile screen is the chat.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        return screen;
    }

    private static ListView list(ProfileActivity_ screen) {
        return fragment(screen, FragmentChat.class).getView().findViewById(R.id.list);
    }

    /** The date part of a sent time as the chat shows it, e.g. "05. Mar 2025". */
    private static String today() {
        // LLL is the standalone month abbreviation, and Locale.US makes it English whatever the
        // device's locale.
        return new SimpleDateFormat("dd. LLL yyyy", Locale.US).format(new Date());
    }

    /** Texts with the clock time cut off sent times, so they compare by date. */
    private static List<String> shorten(List<String> texts) {
        // Cuts every Sent line at its first comma, so "Sent: 05. Mar 2025, 14:03" becomes "Sent:
        // 05. Mar 2025". Each Sent line must hold a comma. The given list is changed in place and
        // returned, so it must be modifiable.
        texts.replaceAll(t -> t.startsWith("Sent: ") ? t.substring(0, t.indexOf(',')) : t);
        return texts;
    }
}
