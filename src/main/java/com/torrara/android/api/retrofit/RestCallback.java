/*
 * Base Retrofit callback whose failure handler only logs the error under a fixed tag; subclasses
 * supply success handling.
 */
package com.torrara.android.api.retrofit;

import com.torrara.android.util.Ln;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class RestCallback<T> implements Callback<T> {
	private static final String RETROFIT = "RETROFIT";

	@Override
	public void failure(RetrofitError error) {
		Ln.d(RETROFIT, "RetrofitError : " + error);
	}

}
