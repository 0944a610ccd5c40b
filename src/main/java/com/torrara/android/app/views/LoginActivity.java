/*
 * Runs sign-in through three paths: the email form, the Facebook session callback and the VK
 * result in onActivityResult. Each path passes its credentials to LoginPresenter. The presenter
 * answers through callbacks such as onLoginSuccess, onExistingEmail and startFbRegister; each of
 * these opens the next activity and finishes this one. Behind the form, a welcome pager crossfades
 * backgrounds and captions as the user swipes. Before network actions the code checks connectivity
 * and shows one no-connection dialog at a time.
 */
package com.torrara.android.app.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.torrara.android.R;
import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.app.models.RegisterFbFields;
import com.torrara.android.app.models.RegisterVkFields;
import com.torrara.android.app.presenters.LoginPresenter;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.adapters.PagerWelcomeAdapter;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.torrara.android.widget.popovers.PopoverOtherLoginOptions_;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.CirclePageIndicator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity
        extends AbstractLoginActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Passed to the Facebook login button as its publish permissions in afterViews.
     */
    public final static List<String> FB_PERMISSIONS = Arrays.asList("email", "user_friends", "user_birthday", "user_photos", "user_likes", "user_location");

    private UiLifecycleHelper uiHelper;
    /**
     * Kept so the confirm-login screen receives the matching token along with the fields the
     * presenter returns.
     */
    private String mFbToken;
    private String mVkToken;

    @ViewById PopoverContainer popoverContainer;
    @ViewById ImageView background1;
    @ViewById ImageView background2;
    @ViewById ImageView background3;
    @ViewById TextView text1;
    @ViewById TextView text2;
    @ViewById TextView text3;
    @ViewById ViewPager viewPager;
    @ViewById CirclePageIndicator pagerIndicator;
    @ViewById LoginButton fbLoginButton;
    @ViewById RelativeLayout loginWrapper;
    @ViewById EditText emailEdit;
    @ViewById EditText passwordEdit;
    @ViewById TextView forgotPassword;

    @Bean LoginPresenter mPresenter;

    private PagerWelcomeAdapter mAdapter;
    private ProgressDialog mLoadingDialog;
    private AlertDialog mNoConnectionDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so the analytics session covers only the time the
        // activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback field is set by its initializer during construction, so it is non-null
        // here. uiHelper must exist before onResume, onPause and the other forwards use it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Dismisses any progress dialog left from before the activity lost focus.
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
        uiHelper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The VK SDK consumes its own login results; everything else goes to Facebook
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                mVkToken = res.accessToken;
                // The token is stored first, so onExistingVkEmail can forward it if the presenter
                // reports an existing account.
                mPresenter.loginWithVk(res.accessToken, res.email);
            }

            @Override
            public void onError(VKError error) {
                Toast.makeText(getApplicationContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the email form; a press with the form already hidden
        // finishes the activity.
        if (loginWrapper.getVisibility() == View.VISIBLE) {
            loginWrapper.setVisibility(View.GONE);
        }
        else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @AfterViews
    void afterViews() {
        Utils.link(forgotPassword, false);
        fbLoginButton.setPublishPermissions(FB_PERMISSIONS);
        mAdapter = new PagerWelcomeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The indicator takes the pager's page-change slot, so the crossfade listener is attached
        // through the indicator, not through viewPager.
        pagerIndicator.setViewPager(viewPager);
        pagerIndicator.setOnPageChangeListener(this);
    }

    @Click(R.id.al_open_login_btn) public void onOpenLoginClick() {
        loginWrapper.setVisibility(View.VISIBLE);
    }

    @Click(R.id.al_login_email_login_btn) public void onLoginClick(View v) {
        // Offline presses only raise the dialog; the request and the darker button background are
        // applied only when a login is actually sent.
        if (!Utils.isOnline(getApplicationContext())) {
            showNoConnection();
        }
        else {
            mPresenter.loginWithTorrara(emailEdit.getText().toString(), passwordEdit.getText().toString());
            v.setBackgroundResource(R.drawable.btn_green_dark_rounded);
        }
    }

    public void vkLoginClick() {
        VKSdk.login(this, "email");
    }

    public void emailLoginClick() {
        loginWrapper.setVisibility(View.VISIBLE);
    }

    public void emailRegisterClick() {
        if (!Utils.isOnline(getApplicationContext())) {
            showNoConnection();
        }
        else {
            startActivity(new Intent(this, RegisterActivity_.class));
            // Finished so that back from registration does not return here.
            finish();
        }
    }

    @Click(R.id.al_login_forgot_password) public void onForgotPasswordClick() {
        Intent intent = new Intent(this, RecoverPasswordActivity_.class);
        // The EMAIL extra is added only when something is typed, so the recovery screen gets no
        // empty address.
        if (!emailEdit.getText().toString().isEmpty()) {
            intent.putExtra("EMAIL", emailEdit.getText().toString());
        }
        startActivity(intent);
    }

    @Click(R.id.al_login_other_options_link) public void onOtherLoginOptionsClick() {
        bus.post(new ShowPopoverEvent(PopoverOtherLoginOptions_.build(LoginActivity.this)));
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            LoginActivity.this.onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // An opened session starts the login with its token. Any other state only shows the dialog
        // when offline, so closed or failed states while online do nothing here. The exception
        // argument is not read.
        if (state.isOpened()) {
            mFbToken = session.getAccessToken();
            mPresenter.loginWithFacebook(mFbToken);
        }
        else {
            if (!Utils.isOnline(getApplicationContext())) {
                showNoConnection();
            }
        }
    }

    @Override
    @UiThread
    public void onLoginSuccess() {
        // Runs on the UI thread via @UiThread, so the presenter may call it from a background
        // thread before the dialog is dismissed and the activity switched.
        hideLoading();
        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }

    @Override
    public void onExistingEmail(RegisterFbFields fbFields) {
        hideLoading();
        Intent intent = new Intent(this, ConfirmLoginActivity_.class);
        // Both the fields and the stored token go to the confirmation screen. The extras use the
        // keys fb_fields and fb_token, and onExistingVkEmail uses vk_fields and vk_token.
        intent.putExtra("fb_fields", fbFields);
        intent.putExtra("fb_token", mFbToken);
        startActivity(intent);
        finish();
    }

    @Override
    public void onExistingVkEmail(RegisterVkFields vkFields) {
        hideLoading();
        Intent intent = new Intent(this, ConfirmLoginActivity_.class);
        intent.putExtra("vk_fields", vkFields);
        intent.putExtra("vk_token", mVkToken);
        startActivity(intent);
        finish();
    }

    @Override
    @UiThread
    public void showLoading() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard through the password field's window before the dialog covers the
        // form.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        // Opens an indeterminate dialog and replaces the stored reference, which hideLoading uses
        // to dismiss it.
        mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_), true);
    }

    @UiThread
    public void hideLoading() {
        // Does nothing when no dialog was shown or it is already dismissed, so onResume and
        // onPause can call it unconditionally.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    @UiThread
    public void onLoginFailure(String message) {
        hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Page 0 hands over to page 1: background1 and text1 fade out as text2 fades in. For
        // example, an offset of 0.25 gives background1 and text1 alpha 0.75 and text2 alpha 0.25.
        if (position == 0) {
            ViewHelper.setAlpha(background1, 1 - positionOffset);
            ViewHelper.setAlpha(text1, 1 - positionOffset);
            ViewHelper.setAlpha(text2, positionOffset);

            text2.setVisibility(View.VISIBLE);
        }
        else if (position == 1) {
            // On page 1 background1 is forced fully transparent, so jumping past page 0 never
            // leaves it visible. background2 and text2 then fade out while text3 fades in.
            // Positions from 2 on change nothing.
            ViewHelper.setAlpha(background1, 0);
            ViewHelper.setAlpha(background2, 1 - positionOffset);
            ViewHelper.setAlpha(text2, 1 - positionOffset);
            ViewHelper.setAlpha(text3, positionOffset);

            text3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void startFbRegister(LoginResponse response) {
        Intent intent = new Intent(this, RegisterActivity_.class);
        // Only the fields are passed, not the token, unlike the existing-account path.
        intent.putExtra("fb_fields", response.fbFields);
        startActivity(intent);
        finish();
    }

    @Override
    public void startVkRegister(LoginResponse response) {
        Intent intent = new Intent(this, RegisterActivity_.class);
        intent.putExtra("vk_fields", response.vkFields);
        startActivity(intent);
        finish();
    }

    public void showNoConnection() {
        // The check keeps the dialogs from stacking when several actions fail offline in a row.
        if (mNoConnectionDialog == null || !mNoConnectionDialog.isShowing()) {
            AlertDialog.Builder builder = Utils.buildNoConnectionDialog(this);
            builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
                        // The dialog is cancelled before opening the wireless settings, so it is
                        // not still showing when the user comes back.
                        mNoConnectionDialog.cancel();
                    }
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            mNoConnectionDialog = builder.show();
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

}
