package com.torrara.android;


import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import com.torrara.android.app.views.LoginActivity_;

/** The sign-in screens' forms: the e-mail form opened, fields typed in and their errors read. */
public abstract class SignInTestBase extends AppTestBase {

    /** The login screen with its e-mail form open. */
    protected LoginActivity_ openEmailForm() {
        LoginActivity_ login = open(LoginActivity_.class);
        login.findViewById(R.id.al_open_login_btn).performClick();
        return login;
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static CharSequence error(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getError();
    }
}
