/*
 * Robolectric tests that open the my-profile screen from a settled main screen and drive it
 * through viewing, editing, saving and leaving, checking the result against the test server's
 * store, which is read under its lock. The private helpers fill the edit form: spinners by label,
 * checkboxes in the mission container, rows of the multi-choice languages dialog, and the town
 * autocomplete, whose suggestion popup only shows while the window is made visible by reflection.
 * The main and myProfile controllers are kept in fields so that openMyProfile and backToMain can
 * drive both life cycles; each test sets main before calling openMyProfile.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.squareup.otto.Subscribe;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.MyProfileActivity_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager_;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;
import server.Store;

/** My profile: seeing it, editing and saving it, and leaving the screen. */
public class MyProfileTest extends AppTestBase {

    @Test
    public void myProfileShowsWithoutChatReportOrBlock() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        // The edit is posted straight to the server after the app has started, so the values
        // checked below can only come from the fetch made when the profile screen opens.
        ben.call("POST", "/api/edit_profile_save", "about=Sailor&height=182");
        MyProfileActivity_ screen = openMyProfile();

        List<String> seen = texts(root(screen));
        assertTrue(seen.toString(), seen.contains("Sailor"));
        assertTrue(seen.contains("182"));
        // Chat and report/block are hidden on one's own profile; both views still exist, so the
        // test compares their visibility instead of looking for null.
        assertEquals(View.GONE, screen.findViewById(R.id.openChat).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reportBlockContainer).getVisibility());
        // Opening the screen also writes the fetched profile to the local cache, so the cached
        // about text matches the one just posted.
        assertEquals("Sailor", CacheManager_.getInstance_(app).readMyProfile().about);
    }

    @Test
    public void editedFieldsAreSavedAndShownOnMyProfile() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();
        screen.findViewById(R.id.edit).performClick();
        // The edit form is built after the click, not during it; the three mission checkboxes must
        // exist before checkBox looks up "Flirt" among them.
        waitFor(() -> screen.findViewById(R.id.myMissionContainer) != null
                && ((ViewGroup) screen.findViewById(R.id.myMissionContainer)).getChildCount() == 3);
        assertEquals("Ben", text(screen, R.id.nameEdit));
        assertEquals("01.05.1990", text(screen, R.id.ageEdit));
        assertEquals("Tallinn", text(screen, R.id.cityEdit));

        ((EditText) screen.findViewById(R.id.nameEdit)).setText("Benjamin");
        ((EditText) screen.findViewById(R.id.aboutMeEdit)).setText("Sailor and cook");
        ((EditText) screen.findViewById(R.id.heightEdit)).setText("182");
        screen.findViewById(R.id.addAgeContainer).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 is July; the server is expected to store bdMonth
        // 7 for it, as asserted further down.
        birthday.updateDate(1991, 6, 15);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(screen, R.id.smokingSpinner, "Smoker");
        choose(screen, R.id.childrenSpinner, "Have kids");
        choose(screen, R.id.educationSpinner, "Vocational");
        checkBox(screen, "Flirt").performClick();
        chooseLanguages(screen, "English", "Estonian");
        // Typing only "Tar" and then picking from the suggestions is what sets the town; plain
        // text in the field is rejected, as aTownTypedButNotPickedIsNotSaved shows.
        pickTown(screen, "Tar", "Tartu");

        screen.findViewById(R.id.saveBtn).performClick();
        // The toast comes first, then the form is swapped back to view mode; the second wait
        // checks both that the edit fields are gone and that the new name is shown.
        waitFor(() -> screen.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> screen.findViewById(R.id.nameEdit) == null && screen.findViewById(R.id.nameView) != null
                && "Benjamin".equals(text(screen, R.id.nameView)));

        // The server handles requests on another thread, so the store is read under its own lock.
        synchronized (server.store) {
            Store.Account me = server.store.byId(ben.id);
            assertEquals("Benjamin", me.name);
            assertEquals("Sailor and cook", me.about);
            assertEquals("182", me.height);
            assertEquals(Arrays.asList(15, 7, 1991), Arrays.asList(me.bdDay, me.bdMonth, me.bdYear));
            assertEquals(3, me.smoking);
            assertEquals(2, me.children);
            assertEquals(3, me.education);
            // The order in which the server keeps languages is not part of the check, so a sorted
            // copy is compared.
            assertEquals(Arrays.asList(12, 13), sorted(me.languages));
            assertEquals(Arrays.asList(3), me.purposes);
            assertEquals(23902, me.townId);
        }
        List<String> seen = texts(root(screen));
        // Each expected text only has to appear inside some shown text; "Cancer" is the sign for a
        // birthday of 15 July, and the town is shown with its country.
        for (String text : new String[] {"Sailor and cook", "182", "Smoker", "Vocational", "Flirt", "English, Estonian", "Cancer", "Tartu, Estonia"}) {
            assertTrue(text + " in " + seen, seen.stream().anyMatch(s -> s.contains(text)));
        }
        // Opening the form again must fill it from the saved profile: the languages text and the
        // education spinner show what was chosen before.
        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.languagesEdit) != null && "English, Estonian".equals(text(screen, R.id.languagesEdit)));
        assertEquals("Vocational", ((Spinner) screen.findViewById(R.id.educationSpinner)).getSelectedItem());
    }

    @Test
    public void backLeavesWithoutAReloadWhenNothingWasEdited() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();

        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default of true makes this fail when the RELOAD extra is missing, so it checks an
        // explicit false.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("RELOAD", true));
    }

    @Test
    public void afterAnEditBackReturnsToMyProfileThenLeavesAndTheGameRestarts() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();
        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.nameEdit) != null);
        // Back while the form is open leaves the form but not the screen; idling runs the posted
        // work that rebuilds view mode.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(null, screen.findViewById(R.id.nameEdit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editBtn).getVisibility());

        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.aboutMeEdit) != null);
        ((EditText) screen.findViewById(R.id.aboutMeEdit)).setText("Sailor");
        screen.findViewById(R.id.saveBtn).performClick();
        // Waits both for the new text and for the form to close, since back only finishes the
        // screen once view mode is showing.
        waitFor(() -> texts(root(screen)).contains("Sailor") && screen.findViewById(R.id.nameEdit) == null);
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // Here the default is false, so a missing extra also fails; after a save the screen asks
        // the caller to reload.
        assertTrue(result.getBooleanExtra("RELOAD", false));
        // What the games page does on a restart is the games page's job; here: the main screen asks for it.
        List<StartNextGameEvent> restarts = new ArrayList<>();
        // Otto finds the @Subscribe method on the registered object, so this anonymous object
        // collects every StartNextGameEvent posted while it is registered.
        Object probe = new Object() {
            @Subscribe
            public void on(StartNextGameEvent event) {
                restarts.add(event);
            }
        };
        OttoBus_.getInstance_(app).register(probe);
        backToMain(result);
        // Half a second of main-looper time lets delayed posts from the main screen run before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Unregistering keeps the list from the bus after the test, so exactly one restart, asked
        // with a loader, is what reloading produced.
        OttoBus_.getInstance_(app).unregister(probe);
        assertEquals(1, restarts.size());
        assertTrue(restarts.get(0).showLoader);
    }

    @Test
    public void aTownTypedButNotPickedIsNotSaved() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();
        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.cityEdit) != null && "Tallinn".equals(text(screen, R.id.cityEdit)));

        ((EditText) screen.findViewById(R.id.nameEdit)).setText("Benjamin");
        ((EditText) screen.findViewById(R.id.cityEdit)).setText("Tartu");
        screen.findViewById(R.id.saveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The town was typed, not picked from suggestions, so save stops at the field's error.
        assertEquals(screen.getString(R.string.city_must_be_selected), ((EditText) screen.findViewById(R.id.cityEdit)).getError().toString());
        // No waitFor can see something that does not happen, so a fixed pause gives a wrongly sent
        // save time to arrive.
        Thread.sleep(300); // a save would have reached the server by now
        synchronized (server.store) {
            assertEquals("Ben", server.store.byId(ben.id).name);
            // The town id the account had before is unchanged, and so is the name, which shows
            // that no field was sent.
            assertEquals(23901, server.store.byId(ben.id).townId);
        }
    }

    @Test
    public void aSaveTheServerRefusesSaysSoAndStaysInTheForm() throws Exception {
        Member ben = member("Ben", "m");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();
        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.nameEdit) != null && "Ben".equals(text(screen, R.id.nameEdit)));

        ((EditText) screen.findViewById(R.id.nameEdit)).setText(" ");
        screen.findViewById(R.id.saveBtn).performClick();

        waitFor(() -> screen.getString(R.string.failed_to_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(" ", text(screen, R.id.nameEdit));
        synchronized (server.store) {
            assertEquals("Ben", server.store.byId(ben.id).name);
        }
    }

    @Test
    public void cancellingTheLanguagesDialogKeepsTheLanguagesAsTheyWere() throws Exception {
        Member ben = member("Ben", "m");
        // Languages are set on the server before the app starts, so the form opens with "English"
        // already ticked.
        ben.call("POST", "/api/edit_profile_save", "languages=12");
        main = startSettled(ben);
        MyProfileActivity_ screen = openMyProfile();
        screen.findViewById(R.id.edit).performClick();
        waitFor(() -> screen.findViewById(R.id.languagesEdit) != null && "English".equals(text(screen, R.id.languagesEdit)));

        screen.findViewById(R.id.languagesEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        row(dialog.getListView(), "French").performClick();
        // French is ticked and then the dialog is cancelled, which must throw the pending tick
        // away.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("English", text(screen, R.id.languagesEdit));
        // Saving after the cancel checks that the dropped choice did not reach the server either.
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> screen.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store) {
            assertEquals(Arrays.asList(12), server.store.byId(ben.id).languages);
        }
    }

    // --- helpers ---

    private ActivityController<MainActivity_> main;
    /**
     * Set by openMyProfile; backToMain uses it to hand the finished screen's result to main.
     */
    private ActivityController<MyProfileActivity_> myProfile;

    /**
     * Needs main to be started first, since the profile is opened from it.
     */
    private MyProfileActivity_ openMyProfile() throws Exception {
        myProfile = openMyProfile(main);
        return myProfile.get();
    }

    /** The finished my-profile screen goes away and the main screen gets its result and comes back. */
    private void backToMain(Intent result) {
        // The order follows Android's when a started screen finishes: it pauses, the caller gets
        // the result and comes back to the front, and only then is the finished one stopped and
        // destroyed.
        myProfile.pause();
        shadowOf(main.get()).receiveResult(myProfile.getIntent(), Activity.RESULT_OK, result);
        main.restart().resume();
        myProfile.stop().destroy();
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static List<Integer> sorted(List<Integer> list) {
        List<Integer> copy = new ArrayList<>(list);
        // A null comparator sorts by natural order; the copy leaves the store's list untouched.
        copy.sort(null);
        return copy;
    }

    /** Picks the item with this label in a spinner. */
    private static void choose(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared to the label by equals, so the spinner's items must be the label
            // strings themselves.
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling lets the spinner's selection listener run before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }

    private static CheckBox checkBox(Activity screen, String label) {
        // Each child is cast to CheckBox, so the container must hold only checkboxes.
        ViewGroup boxes = screen.findViewById(R.id.myMissionContainer);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (label.equals(((CheckBox) boxes.getChildAt(i)).getText().toString())) {
                return (CheckBox) boxes.getChildAt(i);
            }
        }
        throw new AssertionError("no " + label + " box");
    }

    /** Opens the languages dialog, ticks these languages and saves the choice. */
    private static void chooseLanguages(Activity screen, String... names) {
        screen.findViewById(R.id.languagesEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            // A click toggles a row, so each name given ends up ticked only if it was not ticked
            // before.
            row(dialog.getListView(), name).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field must then read the names joined by ", " in the order they were given.
        assertEquals(String.join(", ", names), text(screen, R.id.languagesEdit));
    }

    /** The languages dialog's row of this language, scrolled into view. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // Selecting scrolls the row into view, so after idling it has a child view.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // getChildAt counts visible rows only: if i is 10 and the first visible row is 7,
                // child 3 is returned.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    /** Types the start of a town's name and picks the town from the suggestions. */
    private static void pickTown(Activity screen, String typed, String town) throws Exception {
        AutoCompleteTextView city = screen.findViewById(R.id.cityEdit);
        // The suggestions show only in a window the system shows; Robolectric leaves the screen's
        // window hidden (and drawing it over and over is slow), so it is shown for the pick only.
        appVisible(screen, true);
        // The field needs focus for the autocomplete to filter and show its suggestions.
        city.requestFocus();
        city.setText(typed);
        // Suggestions arrive after filtering, so the wait is for an open popup with at least one
        // item.
        waitFor(() -> city.isPopupShowing() && city.getAdapter().getCount() > 0);
        for (int i = 0; i < city.getAdapter().getCount(); i++) {
            if (town.equals(city.getAdapter().getItem(i))) {
                city.setListSelection(i);
                // performCompletion takes the selected suggestion, which is what the screen treats
                // as picking a town.
                city.performCompletion();
                // The window is hidden again before the check, so that later steps do not keep
                // redrawing it.
                appVisible(screen, false);
                assertEquals(town, city.getText().toString());
                return;
            }
        }
        throw new AssertionError("no " + town + " suggested");
    }

    private static void appVisible(Activity screen, boolean visible) {
        // dispatchAppVisibility is a hidden ViewRootImpl method, so it is reached through
        // reflection with its boolean parameter type spelled out.
        ReflectionHelpers.callInstanceMethod(root(screen).getViewRootImpl(), "dispatchAppVisibility", ClassParameter.from(boolean.class, visible));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
