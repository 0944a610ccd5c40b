// Stands in for the VK app's login screen that VKSdk.login starts: it returns at once the token
// and, when the "email" scope is asked for, the e-mail of the device's VK account (VKAccount), or
// is cancelled when no account is signed in.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

public class VKLoginActivity extends Activity {

	static final String EXTRA_SCOPE = "scope";
	static final String EXTRA_ACCESS_TOKEN = "access_token";
	static final String EXTRA_EMAIL = "email";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String token = VKAccount.token();
		if (token != null) {
			Intent result = new Intent();
			result.putExtra(EXTRA_ACCESS_TOKEN, token);
			String[] scope = getIntent().getStringArrayExtra(EXTRA_SCOPE);
			if (scope != null && Arrays.asList(scope).contains("email")) {
				result.putExtra(EXTRA_EMAIL, VKAccount.email());
			}
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
