/*
 * Logs the user in by email and password, by Facebook token or by VK token, showing the activity's
 * loading state first and routing the backend reply to the login activity. The activity comes from
 * the root context, so this bean must be built from an AbstractLoginActivity. Each method hands a
 * callback to the REST client. A reply that fails checkSuccess clears the stored auth cookie and
 * shows the server message, or a generic error when the reply is null.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.R;
import com.torrara.android.api.response.LoginResponse;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.app.views.AbstractLoginActivity;
import com.torrara.android.storage.Preferences_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.client.Response;

@EBean
public class LoginPresenter extends BasePresenter {

	@RootContext
	AbstractLoginActivity mActivity;

	@Pref
	Preferences_ mPreferences;

	@Background
	public void loginWithTorrara(String email, String pass) {
		mActivity.showLoading();
		mRest.loginWithTorrara(email, pass, new RestCallback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				if (checkSuccess(loginResponse)) {
					// After an email login, any Facebook token the activity holds is linked to the
					// account before success is reported; the result of that link request is not
					// checked.
					attemptConnectAccounts();
					mActivity.onLoginSuccess();

				} else {
					handleLoginFailure(loginResponse);
				}
			}
		});
	}

	private void attemptConnectAccounts() {
		String token = mActivity.getFacebookToken();
		if (token != null) {
			mRest.connectAccounts(token);
		}
	}

	@Background
	public void loginWithFacebook(String token) {
		mActivity.showLoading();
		mRest.loginWithFacebook(token, new RestCallback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				if (checkSuccess(loginResponse)) {

					// A new Facebook user whose email is already registered goes to the
					// existing-email flow, a new user with an unused email goes to registration,
					// and anyone else is logged in.
					if (loginResponse.isNewUser() && loginResponse.emailExists()) {
						mActivity.onExistingEmail(loginResponse.fbFields);
					} else if (loginResponse.isNewUser()) {
						mActivity.startFbRegister(loginResponse);
					} else {
						mActivity.onLoginSuccess();
					}

				} else {
					handleLoginFailure(loginResponse);
				}
			}
		});
	}

	@Background
	public void loginWithVk(String token, String email) {
		mActivity.showLoading();
		mRest.loginWithVk(token, email, new RestCallback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				if (checkSuccess(loginResponse)) {
					if (loginResponse.isNewUser() && loginResponse.emailExists()) {
						mActivity.onExistingVkEmail(loginResponse.vkFields);
					} else if (loginResponse.isNewUser()) {
						mActivity.startVkRegister(loginResponse);
					} else {
						mActivity.onLoginSuccess();
					}

				} else {
					handleLoginFailure(loginResponse);
				}
			}
		});
	}

	private void handleLoginFailure(LoginResponse loginResponse) {
		mPreferences.authCookieValue().remove();
		mActivity.onLoginFailure(loginResponse == null ? mActivity.getString(R.string.something_went_wrong) : loginResponse.message);
	}
}
