/*
 * Tests the settings screen end to end against the fake server: notification switches, the game
 * filter, social links, app language and server host, the in-place profile editor, logout and
 * account deletion. Each test makes members on the server and opens settings as one of them
 * through openSettings. It acts on the views, then polls the stored account through account until
 * the change arrives. account returns null for a missing account, which the deletion test relies
 * on. clientHost reads the API client's private host field by reflection to show which host
 * requests go to.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.FacebookAccount;
import com.torrara.android.api.AuthRestClient;
import com.torrara.android.api.AuthRestClient_;
import com.torrara.android.app.views.FragmentEditProfile_;
import com.torrara.android.app.views.FragmentSettings_;
import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.SettingsActivity_;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.LanguageHelper;
import com.torrara.android.widget.adapters.YesNoRecyclerAdaper;
import com.vk.sdk.VKAccount;
import com.vk.sdk.VKLoginActivity;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/**
 * Builds on the shared app test base for member, signInApp, show, next, waitFor and texts.
 */
public class SettingsTest extends AppTestBase {

    /** The member signed in on the phone opens Settings from the main screen's menu. */
    private SettingsActivity_ openSettings(Member me) throws Exception {
        // signInApp gives the app a session first, so the main screen opens as this member and not
        // as the login screen.
        signInApp(me);
        MainActivity_ main = show(MainActivity_.class, new Intent(app, MainActivity_.class));
        // Settings are opened only after the main screen has cached the member's own profile.
        waitFor(() -> CacheManager_.getInstance_(app).readMyProfile() != null);
        main.findViewById(R.id.settings).performClick();
        return next(SettingsActivity_.class);
    }

    /** Reads the member's account on the server. */
    private <T> T account(Member m, Function<Store.Account, T> read) {
        synchronized (server.store) {
            // The store is looked up by member id, so the reader sees the account as the server
            // holds it now.
            Store.Account a = server.store.byId(m.id);
            // A missing account gives null without calling the reader, so callers can check that
            // an account was deleted.
            return a == null ? null : read.apply(a);
        }
    }

    /** Picks the entry with this text from a spinner, as a tap in its list does. */
    private static void pick(Spinner spinner, String text) throws Exception {
        // Matches each entry's toString against the visible text, so callers pass labels such as
        // "30" or a string resource.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                waitFor(() -> true);
                return;
            }
        }
        // A label the spinner does not offer fails the test, instead of leaving the selection as
        // it was.
        throw new AssertionError(text + " is not offered");
    }

    /** The host the app's API client was last built for. */
    private String clientHost() throws Exception {
        // mRootUrl is declared on AuthRestClient, so the field is looked up there, not on the
        // generated AuthRestClient_ whose instance is read.
        Field f = AuthRestClient.class.getDeclaredField("mRootUrl");
        f.setAccessible(true);
        return (String) f.get(AuthRestClient_.getInstance_(app));
    }

    @Test
    public void notificationSwitchesShowTheServersSettingsAndSaveAChange() throws Exception {
        Member anna = member("Anna", "f");
        synchronized (server.store) {
            // Games notifications start off on the server while messages keep their stored value,
            // so the two boxes start out different.
            server.store.byId(anna.id).notifyGames = 0;
        }
        SettingsActivity_ settings = openSettings(anna);
        CheckBox messages = settings.findViewById(R.id.newMessagesCB);
        CheckBox games = settings.findViewById(R.id.newGamesCB);
        // The boxes take the server's values after the screen loads, so the test waits for that
        // before checking.
        waitFor(() -> messages.isChecked());
        assertFalse(games.isChecked());

        messages.performClick();
        // A switch is stored as an int, where 0 means off.
        waitFor(() -> account(anna, a -> a.notifyMessages) == 0);
        // Saving one switch leaves the other one's stored value as it was.
        assertEquals(0, (int) account(anna, a -> a.notifyGames));
        assertFalse(messages.isChecked());
    }

    @Test
    public void gameFilterIsSavedOnTheServerAndTheNextGameFollowsIt() throws Exception {
        Member carl = member("Carl", "m");
        // Carl is born in 1960, which falls outside the 30 to 40 ages picked below.
        carl.call("POST", "/api/edit_profile_save", "bd_day=1&bd_month=5&bd_year=1960");
        Member dan = member("Dan", "m");
        // Dan is placed in town 23902, not the town picked below, so the location filter leaves
        // him out.
        dan.call("POST", "/api/edit_profile_save", "country_id=239&city_id=23902");
        // Boris keeps his defaults and is the member the filter is expected to leave.
        Member boris = member("Boris", "m");
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);

        pick(settings.findViewById(R.id.gameAgeFromSpinner), "30");
        pick(settings.findViewById(R.id.gameAgeToSpinner), "40");
        pick(settings.findViewById(R.id.gameCountrySpinner), "Estonia");
        AutoCompleteTextView town = settings.findViewById(R.id.gameTownEdit);
        town.requestFocus();
        // A single letter is typed; the test waits until both towns are offered, not just for the
        // popup.
        town.setText("T");
        waitFor(() -> town.isPopupShowing() && town.getAdapter().getCount() == 2);
        assertEquals(List.of("Tallinn", "Tartu"), List.of(town.getAdapter().getItem(0), town.getAdapter().getItem(1)));
        // Row 0 is Tallinn, so the completion puts Tallinn in the field.
        town.setListSelection(0);
        town.performCompletion();

        // Each pick goes out on its own and the app shows nothing for it: all of them have reached the server.
        waitFor(() -> List.of(30, 40, 239, 23901).equals(account(anna, a -> List.of(a.ageFrom, a.ageTo, a.filterCountryId, a.filterTownId))));
        // The town field keeps the completed name after the save.
        assertEquals("Tallinn", town.getText().toString());
        // The summary reads town, then country, with a comma.
        assertEquals("Tallinn, Estonia", ((TextView) settings.findViewById(R.id.locationInfo)).getText().toString());

        // Back returns to the main screen, which loads the next game under the saved filter.
        settings.onBackPressed();
        MainActivity_ main = next(MainActivity_.class);
        // The list and its adapter are made after the screen loads, so both are awaited before the
        // cast.
        waitFor(() -> main.findViewById(R.id.recyclerView) != null && ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter() != null);
        YesNoRecyclerAdaper game = (YesNoRecyclerAdaper) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        // One candidate is left: Carl and Dan fail the filter, and Anna is not offered to herself.
        assertEquals(1, game.getItemCount());
        assertEquals(boris.id, game.getItem(0).getId());
    }

    @Test
    public void theSavedFilterShowsAndAllCountriesDropsTheTown() throws Exception {
        Member anna = member("Anna", "f");
        synchronized (server.store) {
            Store.Account a = server.store.byId(anna.id);
            // The filter is put straight into the store, so the screen must show what the server
            // already holds.
            a.ageFrom = 25;
            a.ageTo = 45;
            a.filterCountryId = 239;
            a.filterTownId = 23902;
        }
        SettingsActivity_ settings = openSettings(anna);
        Spinner country = settings.findViewById(R.id.gameCountrySpinner);
        AutoCompleteTextView town = settings.findViewById(R.id.gameTownEdit);
        waitFor(() -> true);
        // Both age spinners hold strings, so the saved 25 and 45 show as "25" and "45"; the
        // summary joins town and country.
        assertEquals(List.of("25", "45", "Estonia", "Tartu", "Tartu, Estonia"), List.of(
                ((Spinner) settings.findViewById(R.id.gameAgeFromSpinner)).getSelectedItem(),
                ((Spinner) settings.findViewById(R.id.gameAgeToSpinner)).getSelectedItem(),
                country.getSelectedItem(), town.getText().toString(),
                ((TextView) settings.findViewById(R.id.locationInfo)).getText().toString()));

        pick(country, app.getString(R.string.all_countries));
        // All countries is saved as 0 for both country and town, which clears the location filter.
        waitFor(() -> account(anna, a -> a.filterCountryId == 0 && a.filterTownId == 0));
        assertEquals("", town.getText().toString());
        // With no country the town field is cleared and disabled.
        assertFalse(town.isEnabled());
        assertEquals(app.getString(R.string.all_countries), ((TextView) settings.findViewById(R.id.locationInfo)).getText().toString());
        // Clearing the location leaves the saved ages as they were.
        assertEquals(List.of(25, 45), account(anna, a -> List.of(a.ageFrom, a.ageTo)));
    }

    @Test
    public void socialLinksAreLinkedAndUnlinkedOnTheServer() throws Exception {
        // Both SDKs are given an account before the screen opens, so each link has an id to send.
        FacebookAccount.signIn("fb-anna", "Anna", "anna@example.com", "female", "05/01/1990", "Tallinn, Estonia");
        VKAccount.signIn("vk-anna", "Anna", "anna@example.com", "female", "1.5.1990", "1", "Tallinn", "239");
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);
        CheckBox fb = settings.findViewById(R.id.socialFbCheckbox);
        CheckBox vk = settings.findViewById(R.id.socialVkCheckbox);
        CheckBox instagram = settings.findViewById(R.id.socialInstagramCheckbox);

        fb.performClick();
        waitFor(() -> "fb-anna".equals(account(anna, a -> a.fbId)));
        // The VK link goes through the SDK's login activity for a result. The test builds that
        // activity from the intent, then hands its result back to settings.
        vk.performClick();
        ShadowActivity.IntentForResult r = shadowOf(settings).getNextStartedActivityForResult();
        VKLoginActivity login = Robolectric.buildActivity(VKLoginActivity.class, r.intent).setup().get();
        shadowOf(settings).receiveResult(r.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> "vk-anna".equals(account(anna, a -> a.vkId)));
        instagram.performClick();
        // Instagram is stored as a flag, not an id.
        waitFor(() -> account(anna, a -> a.instagram));
        assertTrue(fb.isChecked() && vk.isChecked() && instagram.isChecked());

        // A second click on each box unlinks it; all three unlinks must reach the server.
        fb.performClick();
        vk.performClick();
        instagram.performClick();
        waitFor(() -> account(anna, a -> a.fbId == null && a.vkId == null && !a.instagram));
        assertFalse(fb.isChecked() || vk.isChecked() || instagram.isChecked());
    }

    @Test
    public void aRefusedLinkPutsTheSwitchBackAndShowsTheServersText() throws Exception {
        // Unlike the test above, no Facebook account is signed in here first.
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);
        CheckBox fb = settings.findViewById(R.id.socialFbCheckbox);

        fb.performClick();
        waitFor(() -> "The fb account could not be linked".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the box goes back to unchecked and the account gets no Facebook id.
        assertFalse(fb.isChecked());
        assertNull(account(anna, a -> a.fbId));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aChosenLanguageIsStoredTheTextsAndTheHostFollowItAndNoneFollowsTheDevice() throws Exception {
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);
        Preferences_ prefs = new Preferences_(app);
        // The client starts with the host for the device language.
        assertEquals("ru.site.example", clientHost());

        // Picking a language restarts settings, so the next screen is a new SettingsActivity_.
        pick(settings.findViewById(R.id.appLanguageSpinner), app.getString(R.string.estonian));
        SettingsActivity_ estonian = next(SettingsActivity_.class);
        // The pick is stored as the language code "et", but its host is ee.site.example.
        assertEquals("et", prefs.languageCode().get());
        assertEquals("et", estonian.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ee.site.example", LanguageHelper.getRootUrl(estonian, prefs.languageCode().get()));
        // The client is rebuilt for the new host, not only the URL helper's answer.
        assertEquals("ee.site.example", clientHost());
        // The restarted screen loads the server's settings again.
        waitFor(() -> ((CheckBox) estonian.findViewById(R.id.newMessagesCB)).isChecked());
        assertEquals(app.getString(R.string.estonian), ((Spinner) estonian.findViewById(R.id.appLanguageSpinner)).getSelectedItem());

        // The device-default entry stores "none", which brings back Russian and the ru host.
        pick(estonian.findViewById(R.id.appLanguageSpinner), app.getString(R.string.settings_language_device_default));
        SettingsActivity_ device = next(SettingsActivity_.class);
        assertEquals("none", prefs.languageCode().get());
        assertEquals("ru", device.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ru.site.example", clientHost());
    }

    @Test
    public void locationOpensTheProfileEditorInPlaceAndBackReturnsToTheSettingsThenMain() throws Exception {
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);

        // The location summary opens the profile editor in this activity's container, not in a new
        // activity.
        settings.findViewById(R.id.locationInfo).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentEditProfile_);
        EditText name = settings.findViewById(R.id.nameEdit);
        // The editor fills the name from the profile after it opens, so the test waits before
        // changing it.
        waitFor(() -> "Anna".equals(name.getText().toString()));
        name.setText("Anne");
        settings.findViewById(R.id.saveBtn).performClick();
        // Once saved, the editor goes back by itself, as back does: to the settings.
        waitFor(() -> app.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast())
                && settings.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentSettings_);
        // Saving goes back only to the settings fragment; the activity stays open.
        assertFalse(settings.isFinishing());
        assertEquals("Anne", account(anna, a -> a.name));
        settings.onBackPressed();
        // A second back now finishes settings and returns to the main screen.
        assertTrue(settings.isFinishing());
        next(MainActivity_.class);
    }

    @Test
    public void logOutEndsOnTheLoginScreen() throws Exception {
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);

        settings.findViewById(R.id.logOutBtn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        next(LoginActivity_.class);
        // Logout empties the stored session cookie.
        assertEquals("", new Preferences_(app).authCookieValue().get());
    }

    @Test
    public void deletingTheAccountRemovesItFromTheServerAndEndsOnTheLoginScreen() throws Exception {
        Member anna = member("Anna", "f");
        SettingsActivity_ settings = openSettings(anna);

        settings.findViewById(R.id.blockAccountBtn).performClick();
        // The negative button cancels: the account stays and the screen does not change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals("Anna", account(anna, a -> a.name));

        settings.findViewById(R.id.blockAccountBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // texts gathers the dialog's view texts to show this is the delete confirmation.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(app.getString(R.string.settings_delete_account_confirm)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After the positive button the server has no account with Anna's id.
        assertNull(account(anna, a -> a));
        next(LoginActivity_.class);
        assertEquals("", new Preferences_(app).authCookieValue().get());
    }
}
