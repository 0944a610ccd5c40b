/*
 * Covers the ways into the app. The launcher's MainActivity_ sends a signed-out user to the login
 * screen and its welcome pages. Then come e-mail login, Facebook and VK sign-in, the confirm
 * screen for a social e-mail that already has an account, and password recovery.
 * FacebookAccount.signIn and VKAccount.signIn set what each SDK will hand back; the test then
 * drives the login screen's buttons. Each test takes the started screen with next and checks its
 * fields, a toast or the server's store. confirmFacebook, vkSignIn and logIn hold the shared
 * steps.
 */
package com.torrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import com.facebook.FacebookAccount;
import com.torrara.android.app.views.ConfirmLoginActivity_;
import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.MainActivity_;
import com.torrara.android.app.views.RecoverPasswordActivity_;
import com.torrara.android.app.views.RegisterActivity_;
import com.torrara.android.storage.Preferences_;
import com.vk.sdk.VKAccount;
import com.vk.sdk.VKLoginActivity;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in: the login screen (e-mail, Facebook, VK), the confirm screen and password recovery. */
public class SignInTest extends SignInTestBase {

    @Test
    public void withoutSessionTheWelcomePagesPageAndLogInOpensTheEmailForm() throws Exception {
        // The launcher intent comes from the manifest, so this checks that MainActivity_ is the
        // entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity_.class.getName(), launcher.getComponent().getClassName());
        show(MainActivity_.class, launcher);
        // With no session stored, the main screen starts the login screen.
        LoginActivity_ login = next(LoginActivity_.class);
        ViewPager pager = login.findViewById(R.id.viewPager);
        View indicator = login.findViewById(R.id.pagerIndicator);
        View text2 = login.findViewById(R.id.text2);
        assertEquals(3, pager.getAdapter().getCount());
        // The second page's text starts fully transparent.
        assertEquals(0f, text2.getAlpha(), 0f);

        // A press near the indicator's right edge moves the pager forward one page.
        press(indicator, indicator.getWidth() - 1, 1);
        // Lets the page change run its animation before the alphas are read.
        frames(login, 1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1f, text2.getAlpha(), 0f);
        assertTrue(text2.isShown());
        // The first page's text fades out; the 0.01 tolerance allows for a value just above zero.
        assertEquals(0f, login.findViewById(R.id.text1).getAlpha(), 0.01f);

        // The e-mail form stays hidden until the open-login button is tapped.
        assertFalse(login.findViewById(R.id.emailEdit).isShown());
        login.findViewById(R.id.al_open_login_btn).performClick();
        assertTrue(login.findViewById(R.id.emailEdit).isShown());
    }

    @Test
    public void emailLoginOpensTheMainScreenWithTheOwnProfile() throws Exception {
        member("Anna", "f");
        // Starts recording login requests before the form is sent, so the first one is caught.
        List<String> logins = calls("/api/login");
        LoginActivity_ login = openEmailForm();
        logIn(login, "anna@example.com", "secret");
        // The login screen finishes only after a successful login.
        waitFor(login::isFinishing);
        MainActivity_ main = next(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
        // The password goes in the body, not in the address that servers and proxies log.
        assertEquals("POST /api/login?type=plain", logins.get(0));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        member("Anna", "f");
        LoginActivity_ login = openEmailForm();
        logIn(login, "anna@example.com", "wrong");
        waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login stores no session cookie.
        assertTrue(new Preferences_(app).authCookieValue().get().isEmpty());
    }

    @Test
    public void offlineLoginShowsTheNoConnectionDialog() throws Exception {
        member("Anna", "f");
        LoginActivity_ login = openEmailForm();
        // Setting no active network after the form opens makes the app see itself as offline for
        // the login.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "anna@example.com", "secret");
        // The dialog is read right after the click without waiting, so the app shows it before any
        // request is sent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.you_have_no_internet_connection), shadowOf(dialog).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewFacebookUserGoesToRegistrationFilledFromFacebook() throws Exception {
        RegisterActivity_ register = registerWithFacebook("03/15/1992");
        assertEquals("Mari", text(register, R.id.nameEdit));
        assertEquals("mari@example.com", text(register, R.id.emailEdit));
        assertEquals(register.getString(R.string.female), ((Spinner) register.findViewById(R.id.genderSpinner)).getSelectedItem());
        // "03/15/1992" is month first, so the form shows 15.03.1992.
        assertEquals("15.03.1992", text(register, R.id.ageEdit));
        assertEquals("Estonia", ((Spinner) register.findViewById(R.id.countrySpinner)).getSelectedItem());
        assertEquals("Tartu", text(register, R.id.cityEdit));
    }

    @Test
    public void aFacebookBirthdayWithoutItsYearLeavesTheDefaultDate() throws Exception {
        // "03/15" has no year, so the form keeps its default date instead.
        assertEquals(DEFAULT_BIRTH_DATE, text(registerWithFacebook("03/15"), R.id.ageEdit));
    }

    @Test
    public void aFacebookEmailThatHasAnAccountGoesToTheConfirmScreen() throws Exception {
        ConfirmLoginActivity_ confirm = confirmFacebook();
        assertEquals("anna@example.com", text(confirm, R.id.emailEdit));
    }

    @Test
    public void aKnownFacebookAccountOpensTheMainScreen() throws Exception {
        Member anna = member("Anna", "f");
        synchronized (server.store) {
            // Linking Anna's account to this Facebook id makes the sign-in below find her.
            server.store.byId(anna.id).fbId = "fb-77";
        }
        FacebookAccount.signIn("fb-77", "Anna", "anna@example.com", "female", "05/01/1990", "Tallinn, Estonia");
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.fbLoginButton).performClick();
        waitFor(login::isFinishing);
        MainActivity_ main = next(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
    }

    @Test
    public void aNewVkUserGoesToRegistrationFilledFromVk() throws Exception {
        // The VK birth date "12/01/1985" is read month first, giving 1 December 1985 as asserted
        // below.
        VKAccount.signIn("vk-5", "Ivan", "ivan@example.com", "male", "12/01/1985", "101", "Moscow, Russia", "1");
        LoginActivity_ login = vkSignIn();
        waitFor(login::isFinishing);
        RegisterActivity_ register = next(RegisterActivity_.class);
        assertEquals("Ivan", text(register, R.id.nameEdit));
        assertEquals("ivan@example.com", text(register, R.id.emailEdit));
        assertEquals(register.getString(R.string.male), ((Spinner) register.findViewById(R.id.genderSpinner)).getSelectedItem());
        assertEquals("01.12.1985", text(register, R.id.ageEdit));
        assertEquals("Russia", ((Spinner) register.findViewById(R.id.countrySpinner)).getSelectedItem());
        assertEquals("Moscow", text(register, R.id.cityEdit));
    }

    @Test
    public void aVkBirthDateWithoutItsYearLeavesTheDefaultDate() throws Exception {
        // Without a year, the VK date is ignored and the default stays.
        VKAccount.signIn("vk-5", "Ivan", "ivan@example.com", "male", "12/01", "101", "Moscow, Russia", "1");
        LoginActivity_ login = vkSignIn();
        waitFor(login::isFinishing);
        assertEquals(DEFAULT_BIRTH_DATE, text(next(RegisterActivity_.class), R.id.ageEdit));
    }

    @Test
    public void aVkEmailThatHasAnAccountGoesToTheConfirmScreen() throws Exception {
        member("Anna", "f");
        // The VK e-mail is Anna's but her account has no VK id, so the app asks her to confirm.
        VKAccount.signIn("vk-5", "Anna", "anna@example.com", "female", "05/01/1990", "23901", "Tallinn, Estonia", "239");
        LoginActivity_ login = vkSignIn();
        waitFor(login::isFinishing);
        ConfirmLoginActivity_ confirm = next(ConfirmLoginActivity_.class);
        assertEquals("anna@example.com", text(confirm, R.id.emailEdit));
    }

    @Test
    public void aKnownVkAccountOpensTheMainScreen() throws Exception {
        Member anna = member("Anna", "f");
        synchronized (server.store) {
            // Linking the VK id makes this sign-in find Anna's account directly.
            server.store.byId(anna.id).vkId = "vk-5";
        }
        VKAccount.signIn("vk-5", "Anna", "anna@example.com", "female", "05/01/1990", "23901", "Tallinn, Estonia", "239");
        LoginActivity_ login = vkSignIn();
        waitFor(login::isFinishing);
        MainActivity_ main = next(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
    }

    @Test
    public void confirmingWithThePasswordLogsInAndLinksFacebook() throws Exception {
        ConfirmLoginActivity_ confirm = confirmFacebook();
        // Anna's password confirms that the account is hers; the login then also links the
        // Facebook id.
        type(confirm, R.id.passwordEdit, "secret");
        confirm.findViewById(R.id.login).performClick();
        waitFor(confirm::isFinishing);
        MainActivity_ main = next(MainActivity_.class);
        waitFor(() -> "Anna".equals(text(main, R.id.username)));
        synchronized (server.store) {
            assertEquals("fb-77", server.store.accounts.get("anna@example.com").fbId);
        }
    }

    @Test
    public void cancelAndRegisterOpensRegistrationWithoutTheEmail() throws Exception {
        ConfirmLoginActivity_ confirm = confirmFacebook();
        confirm.findViewById(R.id.cancel_and_register).performClick();
        RegisterActivity_ register = next(RegisterActivity_.class);
        // The name is the Facebook one, "Anna A.", not the account's; the e-mail is left empty
        // since it is taken.
        assertEquals("Anna A.", text(register, R.id.nameEdit));
        assertEquals("", text(register, R.id.emailEdit));
    }

    @Test
    public void forgotPasswordOnTheConfirmScreenOpensRecoveryForThatEmail() throws Exception {
        ConfirmLoginActivity_ confirm = confirmFacebook();
        confirm.findViewById(R.id.forgot_password).performClick();
        RecoverPasswordActivity_ recover = next(RecoverPasswordActivity_.class);
        // Recovery opens with the e-mail from the confirm screen.
        assertEquals("anna@example.com", text(recover, R.id.emailEdit));
    }

    @Test
    public void recoveryForAKnownEmailSendsTheInstructionsAndCloses() throws Exception {
        member("Anna", "f");
        LoginActivity_ login = openEmailForm();
        // The e-mail typed on the login form is carried into the recovery screen.
        type(login, R.id.emailEdit, "anna@example.com");
        login.findViewById(R.id.al_login_forgot_password).performClick();
        RecoverPasswordActivity_ recover = next(RecoverPasswordActivity_.class);
        assertEquals("anna@example.com", text(recover, R.id.emailEdit));
        recover.findViewById(R.id.recover_button).performClick();
        waitFor(recover::isFinishing);
        assertEquals(recover.getString(R.string.recovery_instructions_sent), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            // The server records the addresses it sent recovery mail to.
            assertTrue(server.store.passwordMails.contains("anna@example.com"));
        }
    }

    @Test
    public void recoveryForAnUnknownEmailShowsTheErrorOnTheField() throws Exception {
        RecoverPasswordActivity_ recover = open(RecoverPasswordActivity_.class);
        type(recover, R.id.emailEdit, "nobody@example.com");
        recover.findViewById(R.id.recover_button).performClick();
        waitFor(() -> error(recover, R.id.emailEdit) != null);
        assertEquals("No account has this e-mail", error(recover, R.id.emailEdit).toString());
        assertFalse(recover.isFinishing());
        // The error shows on the field only, with no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Anna has an account; she signs in with a Facebook account of the same e-mail, not linked to it. */
    private ConfirmLoginActivity_ confirmFacebook() throws Exception {
        member("Anna", "f");
        // The Facebook name differs from the account's, so tests can tell which one a screen
        // shows.
        FacebookAccount.signIn("fb-77", "Anna A.", "anna@example.com", "female", "05/01/1990", "Tallinn, Estonia");
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.fbLoginButton).performClick();
        waitFor(login::isFinishing);
        return next(ConfirmLoginActivity_.class);
    }

    /** Taps "other options", then VK, and completes the VK app's login screen. */
    private LoginActivity_ vkSignIn() {
        LoginActivity_ login = open(LoginActivity_.class);
        // The VK button appears only after "other options"; idling the looper lets it show.
        login.findViewById(R.id.al_login_other_options_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.vkButton).performClick();
        // The VK SDK starts its login activity for a result. It is built from that intent and its
        // result is handed back to the login screen.
        ShadowActivity.IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
        VKLoginActivity vk = Robolectric.buildActivity(VKLoginActivity.class, r.intent).setup().get();
        shadowOf(login).receiveResult(r.intent, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        return login;
    }

    /** The registration form's birth date when the social one does not say: 5 June, 27 years ago. */
    private static final String DEFAULT_BIRTH_DATE = "05.06." + (Calendar.getInstance().get(Calendar.YEAR) - 27);

    /**
     * Only types and taps; callers wait for whatever result they expect.
     */
    private static void logIn(LoginActivity_ login, String email, String password) {
        type(login, R.id.emailEdit, email);
        type(login, R.id.passwordEdit, password);
        login.findViewById(R.id.al_login_email_login_btn).performClick();
    }

}
