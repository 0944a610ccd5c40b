/*
 * Opens the Help screen from a signed-in main screen and checks its two links and its back
 * handling. openHelp() captures the launch intent, stops the main screen, and builds Help from
 * that intent. The tests then check that contact sends a chooser-wrapped email carrying the member
 * id, app version and device model. Privacy swaps in a web fragment with its own title, the system
 * back returns to the help fragment, and the screen's own back button finishes Help so the stopped
 * main screen can come back.
 */
package com.torrara.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;
import com.torrara.android.app.views.FragmentHelp_;
import com.torrara.android.app.views.FragmentWeb_;
import com.torrara.android.app.views.HelpActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.storage.CacheManager_;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HelpTest extends AppTestBase {

    /**
     * These controllers are kept as fields so a test can move both activities through their
     * lifecycles after opening Help.
     */
    private ActivityController<MainActivity_> main;
    private ActivityController<HelpActivity_> help;
    private Member anna;

    /** Anna, signed in on the phone, opens Help from the main screen's menu; the main screen goes behind it. */
    private HelpActivity_ openHelp() throws Exception {
        anna = member("Anna", "f");
        signInApp(anna);
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        // Help is opened only once the profile has been cached, since the contact test puts the
        // member's id in the email body.
        waitFor(() -> CacheManager_.getInstance_(app).readMyProfile() != null);
        main.get().findViewById(R.id.help).performClick();
        // The help launch is looked for on the application's record of started activities, and the
        // code checks that its target is the Help activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity_.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped before Help is built, as it would be when Help
        // covers it, so a test can later restart it.
        main.pause().stop();
        help = Robolectric.buildActivity(HelpActivity_.class, intent).setup();
        return help.get();
    }

    private static String title(HelpActivity_ help) {
        return ((TextView) help.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void contactOpensAnEmailWithTheOwnIdVersionAndDevice() throws Exception {
        HelpActivity_ help = openHelp();

        help.findViewById(R.id.contact).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {app.getString(R.string.contact_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(body, body.contains(anna.id + ", Android Ver. 1.0, " + Build.MODEL));
    }

    @Test
    public void privacyOpensThePolicyPageAndBackReturnsToHelpThenToMain() throws Exception {
        HelpActivity_ help = openHelp();
        assertEquals(app.getString(R.string.help), title(help));

        help.findViewById(R.id.privacy).performClick();
        waitFor(() -> help.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWeb_);
        assertEquals(app.getString(R.string.privacy_policy), title(help));
        WebView page = help.findViewById(R.id.webView);
        assertEquals("http://www.datingapp.example/legal/privacy", shadowOf(page).getLastLoadedUrl());

        // The system back only pops the web fragment, so Help stays open and its title returns to
        // Help.
        help.onBackPressed();
        waitFor(() -> help.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentHelp_);
        assertEquals(app.getString(R.string.help), title(help));
        assertFalse(help.isFinishing());

        help.findViewById(R.id.al_help_back_btn).performClick();
        assertTrue(help.isFinishing());
        // Finishing Help through its own back button must not launch anything, such as a new main
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        this.help.pause().stop().destroy();
        main.restart().resume();
        assertFalse(main.get().isFinishing());
    }
}
