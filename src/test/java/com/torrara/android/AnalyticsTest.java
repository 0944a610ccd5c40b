/*
 * Signs a member into the app and opens the main screen, then checks the crash reporter's single
 * kit, Flurry's session starts and open count, and the user id handed to Crashlytics.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.torrara.android.app.views.MainActivity_;
import io.fabric.sdk.android.Fabric;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The analytics and crash-report services hear of each screen's session and of the signed-in user. */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void sessionsAndTheUserIdAreRecorded() throws Exception {
        Member anna = member("Anna", "f");
        signInApp(anna);
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        assertEquals(1, Fabric.sKits.size());
        assertTrue(Fabric.sKits.get(0) instanceof Crashlytics);
        assertEquals(List.of("YOUR_FLURRY_API_KEY"), FlurryAgent.sSessionStarts);
        assertEquals(1, FlurryAgent.sOpenSessions);
        // The user id is set asynchronously, so the test waits for it instead of asserting at
        // once.
        waitFor(() -> anna.id.equals(Crashlytics.sUserIdentifier));

        // Pausing and stopping the screen must close its Flurry session, bringing the open count
        // back to zero.
        main.pause().stop();
        assertEquals(0, FlurryAgent.sOpenSessions);
    }
}
