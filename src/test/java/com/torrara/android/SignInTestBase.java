package com.torrara.android;


import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.FacebookAccount;
import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.RegisterActivity_;

/** The sign-in screens' forms: the e-mail form opened, fields typed in and their errors read. */
public abstract class SignInTestBase extends AppTestBase {

    /** The login screen with its e-mail form open. */
    protected LoginActivity_ openEmailForm() {
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.al_open_login_btn).performClick();
        return login;
    }

    /** Mari, new here, signs in with Facebook (her birthday as Facebook gives it); the registration form that opens. */
    protected RegisterActivity_ registerWithFacebook(String birthday) throws Exception {
        FacebookAccount.signIn("fb-77", "Mari", "mari@example.com", "female", birthday, "Tartu, Estonia");
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.fbLoginButton).performClick();
        waitFor(login::isFinishing);
        return next(RegisterActivity_.class);
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static CharSequence error(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getError();
    }
}
