// Stands in for the VK SDK's entry point: login goes through the VK app's login screen
// (VKLoginActivity) and comes back through the activity result.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {

	/**
	 * The request code of the login screen's result; it fits the 16 bits FragmentActivity allows.
	 */
	public static final int LOGIN_REQUEST_CODE = 0x564b;

	/**
	 * Nothing to set up: the stand-in has no app id or stored token to read.
	 */
	public static void initialize(Context context) {
	}

	public static void login(Activity activity, String... scope) {
		Intent intent = new Intent(activity, VKLoginActivity.class);
		intent.putExtra(VKLoginActivity.EXTRA_SCOPE, scope);
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/**
	 * Claims only the login screen's result: a token goes to onResult, a cancel to onError.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			VKAccessToken token = new VKAccessToken();
			token.accessToken = data.getStringExtra(VKLoginActivity.EXTRA_ACCESS_TOKEN);
			token.email = data.getStringExtra(VKLoginActivity.EXTRA_EMAIL);
			callback.onResult(token);
		} else {
			callback.onError(new VKError("Login cancelled or no VK account signed in"));
		}
		return true;
	}
}
