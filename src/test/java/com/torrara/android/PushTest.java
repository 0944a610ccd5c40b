/*
 * Tests push notifications end to end: startRegistered signs a member in and checks that the
 * server stored the device id the push service issued. push hands a type and JSON data to
 * GoogleCloudMessaging.deliver for that device, finds the started GcmIntentService intent, and
 * runs the service by hand until it stops itself. Tests then read notifications from the
 * NotificationManager shadow and counts from the main screen's tickers, and tap sends a
 * notification's content intent and reads the push type carried by the main screen intent it
 * starts.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.gcm.GcmIntentService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Pushes: the app registers its device with the server, then the push service delivers to it. */
public class PushTest extends AppTestBase {

    @Test
    public void aMessagePushNotifiesAndTappingItOpensTheContactsPage() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        ActivityController<MainActivity_> main = startRegistered(anna);
        // Boris really writes through the server, so the contacts page opened later has him to
        // list.
        boris.write(anna.id, "Hi Anna");

        // Format "1" with text gives a message notification whose title names the sender.
        push(anna, "new_message", message(boris, anna, "1", "Hi Anna"));
        assertEquals(List.of("Boris sent you a message: Hi Anna"), notifications());
        assertEquals("1", ticker(main, R.id.chatTicker));

        // With the main screen stopped, sending the notification's content intent starts a new
        // main screen, which startNext picks up.
        main.pause().stop();
        Notification n = shadowOf(notificationManager()).getAllNotifications().get(0);
        n.contentIntent.send();
        MainActivity_ opened = startNext(MainActivity_.class);
        ViewPager pager = opened.findViewById(R.id.viewPager);
        // The pager gets its adapter after start, then moves to page 1, the contacts page.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1);
        waitFor(() -> texts(pager).contains("Boris"));
    }

    @Test
    public void aMatchPushNotifiesAndANewGamePushRaisesTheGamesCount() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        ActivityController<MainActivity_> main = startRegistered(anna);

        // This format with no message text gives the match notification asserted below.
        push(anna, "new_message", message(boris, anna, "13", null));
        assertEquals(List.of("You and Boris matched!: Tap to start chatting"), notifications());

        // A new_game push carries no data field at all.
        push(anna, "new_game", null);
        assertEquals("1", ticker(main, R.id.gamesTicker));
    }

    @Test
    public void eachNotificationOpensItsOwnPageEvenAfterAnotherWasTapped() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        Member carl = member("Carl", "m");
        ActivityController<MainActivity_> main = startRegistered(anna);
        push(anna, "new_message", message(boris, anna, "1", "Hi Anna"));
        push(anna, "new_message", message(carl, anna, "1", "Hello Anna"));
        // Away from the main screen, which otherwise takes the new game in place of a notification.
        main.pause().stop();
        push(anna, "new_game", null);

        // Each title finds its own notification; message ones carry NEW_MESSAGE as their type, the
        // new game one none, and Carl's still carries its type after Boris's was tapped.
        assertEquals(GcmIntentService.NEW_MESSAGE, tap("Boris sent you a message"));
        assertEquals(null, tap(app.getString(R.string.new_game_)));
        assertEquals(GcmIntentService.NEW_MESSAGE, tap("Carl sent you a message"));
    }

    @Test
    public void aPushForAnotherAccountIsIgnored() throws Exception {
        Member anna = member("Anna", "f");
        Member boris = member("Boris", "m");
        Member carl = member("Carl", "m");
        ActivityController<MainActivity_> main = startRegistered(anna);

        // The receiver is Boris while the device belongs to Anna, so nothing is shown and the chat
        // ticker stays empty.
        push(anna, "new_message", message(carl, boris, "1", "Hi Boris"));
        assertTrue(notifications().isEmpty());
        assertEquals(null, ticker(main, R.id.chatTicker));
    }

    /** The app signed in as this member, on the main screen, its device registered with the server. */
    private ActivityController<MainActivity_> startRegistered(Member me) throws Exception {
        me.uploadPhoto();
        ActivityController<MainActivity_> main = startMain(me);
        // The device id the server holds must equal the one the push service handed out, or pushes
        // would not reach this member.
        assertEquals(pushId(), deviceId(me));
        return main;
    }

    private String deviceId(Member member) {
        synchronized (server.store) {
            return server.store.byId(member.id).deviceId;
        }
    }

    private static String message(Member from, Member to, String format, String text) {
        // The username is the e-mail's local part with its first letter capitalised, so "boris"
        // gives "Boris"; values are pasted in unescaped, so text must contain no quotes.
        return "{\"message_id\":\"7\",\"sender_id\":\"" + from.id + "\",\"receiver_id\":\"" + to.id + "\",\"message_format\":\"" + format
                + "\",\"username\":\"" + from.email.substring(0, 1).toUpperCase() + from.email.substring(1, from.email.indexOf('@'))
                + "\"" + (text == null ? "" : ",\"message_text\":\"" + text + "\"") + "}";
    }

    /** The push service delivers a push to the member's device; the app's GCM service handles it. */
    private void push(Member to, String type, String data) throws Exception {
        Map<String, String> push = new HashMap<>();
        push.put("type", type);
        if (data != null) {
            push.put("data", data);
        }
        assertTrue(GoogleCloudMessaging.deliver(deviceId(to), push));
        // Idling lets the delivered push start its service before the started services are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Skips started services that are not GcmIntentService; each call consumes one, so those
        // are dropped.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // The intent service is built and started with start id 1, since the test does not let it
        // run by itself.
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        // The service finishes its work off the main thread and calls stopSelf with id 1 when
        // done, so the wait ends there.
        waitFor(() -> shadowOf(service).getStopSelfId() == 1);
    }

    /** Taps the notification with this title; the push type the main screen it opens is given (the contacts page for a message). */
    private String tap(String title) throws Exception {
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            if (title.equals(shadowOf(n).getContentTitle())) {
                n.contentIntent.send();
                // Sending the content intent starts an activity, which must be the main screen;
                // its GCM_TYPE extra is the push type returned.
                Intent opened = shadowOf(app).getNextStartedActivity();
                assertEquals(MainActivity_.class.getName(), opened.getComponent().getClassName());
                return opened.getStringExtra(GcmIntentService.GCM_TYPE);
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title: text" of each notification shown. */
    private List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // Each entry joins title and text with ": ", the form the tests compare against.
            out.add(shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        return out;
    }

    /** The visible count on a top-bar ticker, or null. */
    private static String ticker(ActivityController<MainActivity_> main, int id) {
        // Idling first lets pending updates reach the ticker before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(main.get().findViewById(id));
        return shown.isEmpty() ? null : shown.get(0);
    }
}
