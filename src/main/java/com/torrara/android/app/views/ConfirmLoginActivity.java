/*
 * Password sign-in screen reached from a Facebook or VK sign-up flow; it reads that flow's fields
 * and tokens from intent extras and prefills the email. The login button hands the credentials to
 * LoginPresenter, which answers through showLoading, onLoginSuccess and onLoginFailure.
 * Cancel-and-register forwards the social fields to RegisterActivity. Every time the screen
 * pauses, the active Facebook session is closed and its token information cleared.
 */
package com.torrara.android.app.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.torrara.android.R;
import com.torrara.android.app.models.RegisterFbFields;
import com.torrara.android.app.models.RegisterVkFields;
import com.torrara.android.app.presenters.LoginPresenter;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.flurry.android.FlurryAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_confirm_login)
public class ConfirmLoginActivity extends AbstractLoginActivity {

    @ViewById
    TextView forgotPassword, cancelAndRegister, emailEdit;

    @ViewById
    EditText passwordEdit;

    @Bean
    LoginPresenter mPresenter;

    private ProgressDialog mLoadingDialog;
    private RegisterFbFields mFbFields;
    private RegisterVkFields mVkFields;
    /**
     * Each token is read only when the matching fields extra is present; otherwise it stays null.
     */
    private String mFbToken, mVkToken;

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, so a Facebook session does not outlive this screen being in the
        // foreground.
        clearFBSession();
        super.onPause();
    }

    @AfterViews
    void afterViews() {
        if (getIntent().hasExtra("fb_fields")) {
            mFbFields = (RegisterFbFields) getIntent().getExtras().getSerializable("fb_fields");
            emailEdit.setText(mFbFields.email);
        }
        if (getIntent().hasExtra("fb_fields")) {
            mFbToken = getIntent().getExtras().getString("fb_token");
        }
        // The VK block runs after the Facebook one, so when both extras exist the VK email ends up
        // in the field.
        if (getIntent().hasExtra("vk_fields")) {
            mVkFields = (RegisterVkFields) getIntent().getExtras().getSerializable("vk_fields");
            emailEdit.setText(mVkFields.email);
        }
        if (getIntent().hasExtra("vk_fields")) {
            mVkToken = getIntent().getExtras().getString("vk_token");
        }

        Utils.link(forgotPassword, false);
        Utils.link(cancelAndRegister, false);
    }

    @Click(R.id.login)
    public void onLoginClick(View v) {
        mPresenter.loginWithTorrara(emailEdit.getText().toString(), passwordEdit.getText().toString());
        v.setBackgroundResource(R.drawable.btn_green_dark_rounded);
    }

    @Click(R.id.forgot_password)
    public void onForgotPasswordClick() {
        Intent intent = new Intent(this, RecoverPasswordActivity_.class);
        // The email is passed on only when the field is not empty, so the recovery screen can
        // prefill it.
        if ( !emailEdit.getText().toString().isEmpty() ) {
            intent.putExtra("EMAIL", emailEdit.getText().toString());
        }
        startActivity(intent);
    }

    @Click(R.id.cancel_and_register)
    public void onCancelAndRegisterClick() {
        Intent intent = new Intent(this, RegisterActivity_.class);
        // Only the vk_fields extra decides which fields are forwarded; without it the Facebook
        // fields are sent.
        if (getIntent().hasExtra("vk_fields")) {
            intent.putExtra("vk_fields", mVkFields);
            mVkFields.email = "";
        } else {
            intent.putExtra("fb_fields", mFbFields);
            mFbFields.email = "";
        }
        startActivity(intent);
    }

    @Override
    @UiThread
    public void onLoginSuccess() {
        hideLoading();
        // The main screen is started and this one finished, so back does not return to the login
        // form.
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    @Override
    @UiThread
    public void showLoading() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the password field's window token before showing the
        // indeterminate progress dialog.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        mLoadingDialog = ProgressDialog.show(ConfirmLoginActivity.this, null, getString(R.string.loading_), true);
    }

    @UiThread
    public void hideLoading() {
        // Requires showLoading to have run first, since that is where mLoadingDialog is set.
        mLoadingDialog.dismiss();
    }

    @Override
    @UiThread
    public void onLoginFailure(String message) {
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getFacebookToken() {
        // Returns the token from the fb_token extra, or null when the screen was not opened with
        // Facebook fields.
        return mFbToken;
    }

    private void clearFBSession() {
        // When no session is active, a new one is created, made active and cleared, so later code
        // finds a closed active session instead of null.
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(this);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        // This screen has no popover container.
        return null;
    }
}
