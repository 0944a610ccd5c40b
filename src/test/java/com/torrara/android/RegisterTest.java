/*
 * Drives the registration screen in Robolectric against the fake server, then reads the server's
 * store to see what the account was saved with. Each test fills views by id and clicks the finish
 * button. It waits for the activity to finish, then takes the screen it started with next. Reads
 * of server.store hold the store's lock, so they line up with any other code that locks it. The
 * helpers at the end work the form's date dialog and spinners, and read its adapters.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Adapter;
import android.widget.Spinner;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.RegisterActivity_;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** Registration: the town autocomplete, a new account (typed in, from Facebook, placed by the phone's location), a rejected field. */
public class RegisterTest extends SignInTestBase {

    @Test
    public void theTownFieldOffersTheServersTownsForTheTypedText() throws Exception {
        // open starts a fresh activity, so each test begins with an empty form.
        RegisterActivity_ register = open(RegisterActivity_.class);
        // The country is chosen before any text is typed, and the expected suggestions below are
        // towns under Estonia.
        choose(register.findViewById(R.id.countrySpinner), "Estonia");
        AutoCompleteTextView city = register.findViewById(R.id.cityEdit);
        // AutoCompleteTextView only shows its dropdown while the field has focus, so
        // isPopupShowing would stay false without this.
        city.requestFocus();
        city.setText("Ta");
        // The suggestions come back from the server later, so the test polls for the popup rather
        // than checking right away.
        waitFor(city::isPopupShowing);
        // The adapter is read in order, so the expected list also fixes the order: Tallinn before
        // Tartu.
        assertEquals(List.of("Tallinn", "Tartu"), items(city.getAdapter()));
    }

    @Test
    public void aValidFormMakesTheAccountAndOpensTheMainScreen() throws Exception {
        RegisterActivity_ register = open(RegisterActivity_.class);
        type(register, R.id.nameEdit, "Mari");
        type(register, R.id.emailEdit, "mari@example.com");
        type(register, R.id.passwordEdit, "kala123");
        choose(register.findViewById(R.id.genderSpinner), register.getString(R.string.female));
        // The month counts from 0, so 2 is March; the field then reads 15.03.1992.
        bornOn(register, 1992, 2, 15);
        // The age field shows the chosen date as day.month.year with two-digit day and month.
        assertEquals("15.03.1992", text(register, R.id.ageEdit));
        choose(register.findViewById(R.id.countrySpinner), "Estonia");
        AutoCompleteTextView city = register.findViewById(R.id.cityEdit);
        city.requestFocus();
        city.setText("Tar");
        waitFor(city::isPopupShowing);
        // Selecting row 0 and then calling performCompletion replaces the typed "Tar" with that
        // row's text, as a tap on it would.
        city.setListSelection(0);
        city.performCompletion();
        assertEquals("Tartu", city.getText().toString());

        // The click sends the whole form; the activity only finishes once the account is made.
        register.findViewById(R.id.finishRegisterButton).performClick();
        waitFor(register::isFinishing);
        MainActivity_ main = next(MainActivity_.class);
        // The main screen shows the name only after it loads the new account's profile, so this
        // also proves the session works.
        waitFor(() -> "Mari".equals(text(main, R.id.username)));
        synchronized (server.store) {
            Store.Account mari = server.store.accounts.get("mari@example.com");
            assertEquals("kala123", mari.password);
            // The female spinner entry is sent to the server as "f".
            assertEquals("f", mari.gender);
            // The picker was given month 2 but the account holds 3, so the form turns the 0-based
            // month into a calendar month before sending.
            assertEquals(List.of(15, 3, 1992), List.of(mari.bdDay, mari.bdMonth, mari.bdYear));
            assertEquals(List.of(239, 23902), List.of(mari.countryId, mari.townId));
        }
    }

    @Test
    public void registeringFromFacebookLinksTheAccountAndKeepsTheFacebookDetails() throws Exception {
        // The Facebook birthday is month first, so "03/15/1992" is 15 March 1992, as the assertion
        // below expects.
        RegisterActivity_ register = registerWithFacebook("03/15/1992");
        // The town id is filled in after the form opens, so the test waits for it before the
        // click; this way the request carries the town.
        waitFor(() -> "23902".equals(register.getTownId()));
        // Facebook supplies no password, so one still has to be typed.
        type(register, R.id.passwordEdit, "kala123");
        register.findViewById(R.id.finishRegisterButton).performClick();
        waitFor(register::isFinishing);
        next(MainActivity_.class);
        synchronized (server.store) {
            Store.Account mari = server.store.accounts.get("mari@example.com");
            // The account keeps the Facebook id set up by registerWithFacebook, which links the
            // two.
            assertEquals("fb-77", mari.fbId);
            assertEquals("f", mari.gender);
            assertEquals(List.of(15, 3, 1992), List.of(mari.bdDay, mari.bdMonth, mari.bdYear));
            assertEquals(List.of(239, 23902), List.of(mari.countryId, mari.townId));
        }
    }

    @Test
    public void withALocationFixTheServerPlacesTheAccountByIt() throws Exception {
        // Without the coarse location permission, the location set below could not be read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location tartu = new Location(LocationManager.NETWORK_PROVIDER);
        tartu.setLatitude(58.38);
        tartu.setLongitude(26.72);
        // The network provider's last fix is set before the form opens, so the form already has it
        // when it starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tartu);
        RegisterActivity_ register = open(RegisterActivity_.class);
        // With a fix, the country and town fields are hidden; the account still gets a country and
        // town, from the coordinates.
        assertFalse(register.findViewById(R.id.countrySpinner).isShown());
        assertFalse(register.findViewById(R.id.cityEdit).isShown());
        type(register, R.id.nameEdit, "Mari");
        type(register, R.id.emailEdit, "mari@example.com");
        type(register, R.id.passwordEdit, "kala123");
        // No gender is chosen here; the form is sent without that pick.
        bornOn(register, 1992, 2, 15);
        register.findViewById(R.id.finishRegisterButton).performClick();
        waitFor(register::isFinishing);
        synchronized (server.store) {
            Store.Account mari = server.store.accounts.get("mari@example.com");
            assertEquals(List.of(239, 23902), List.of(mari.countryId, mari.townId));
            // x holds the longitude and y the latitude, as this assertion's order shows.
            assertEquals(List.of(26.72, 58.38), List.of(mari.x, mari.y));
        }
    }

    @Test
    public void aRejectedFieldShowsItsErrorOnThatField() throws Exception {
        // Anna's account already exists, so the e-mail typed below is taken.
        member("Anna", "f");
        RegisterActivity_ register = open(RegisterActivity_.class);
        type(register, R.id.nameEdit, "Anna");
        type(register, R.id.emailEdit, "anna@example.com");
        type(register, R.id.passwordEdit, "kala123");
        register.findViewById(R.id.finishRegisterButton).performClick();
        // Without a birth date the form asks for one and sends nothing.
        assertNotNull(error(register, R.id.ageEdit));
        // With no date, the age field shows the day/month/year prompt instead of a date.
        assertEquals(register.getString(R.string.day_month_year), text(register, R.id.ageEdit));
        bornOn(register, 1992, 2, 15);
        register.findViewById(R.id.finishRegisterButton).performClick();
        // The server rejects the e-mail; the test waits for the form to put that error on the
        // e-mail field.
        waitFor(() -> error(register, R.id.emailEdit) != null);
        assertEquals("This e-mail is already registered", error(register, R.id.emailEdit).toString());
        // The name field gets no error, so only the field the server named is marked.
        assertNull(error(register, R.id.nameEdit));
        assertFalse(register.isFinishing());
        synchronized (server.store) {
            // Only Anna's account exists, so the rejected form made nothing.
            assertEquals(1, server.store.accounts.size());
        }
    }

    /** Picks this birth date (the month counts from 0) in the form's date dialog. */
    private static void bornOn(RegisterActivity_ register, int year, int month, int day) {
        // Clicking the layout opens a DatePickerDialog, which the next line takes as the latest
        // dialog shown.
        register.findViewById(R.id.dateOfBirthLayout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // The positive button applies the date set by updateDate; without it the form keeps its
        // old value.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the form handle the date before the caller reads the age
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item with this text in a spinner, as a tap on it in the spinner's list does. */
    private static void choose(Spinner spinner, String item) {
        // The position is found by matching the item's text through items, so callers pass the
        // visible label, not an index.
        spinner.setSelection(items(spinner.getAdapter()).indexOf(item));
        // Running the main looper lets the selection listener act before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns each adapter row into its String.valueOf text, in adapter order; the same helper reads
     * both spinners and town suggestions.
     */
    private static List<String> items(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }
}
