/*
 * Asks the backend to start password recovery for an email. It then tells the recovery activity,
 * which is the bean's root context, that recovery succeeded, which email field errors to show, or
 * that a generic error occurred.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.PasswordResponse;
import com.torrara.android.app.views.RecoverPasswordActivity;
import com.torrara.android.storage.Preferences_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RecoverPasswordPresenter extends BasePresenter {

	@RootContext
	RecoverPasswordActivity mActivity;

	@Pref
	Preferences_ mPreferences;

	@Background
	public void recoverPassword(String email) {
		PasswordResponse auth = mRest.getRecoverPassword(email);
		try {
			// A successful reply that still carries UI errors goes to the field-error branch
			// rather than to success.
			if (auth != null && checkSuccess(auth) && !auth.hasUiErrors()) {
				mActivity.onRecoverSuccess();
			} else if (auth != null && auth.hasUiErrors()) {
				mActivity.setUiErrors(auth.uiErrors.email);
			} else {
				mActivity.toastError();
			}
		} catch (Exception e) {
		}
	}
}
