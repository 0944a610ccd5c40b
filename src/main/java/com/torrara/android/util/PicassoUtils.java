/*
 * Hands out one Picasso instance, built on the first call with an OkHttp downloader; that first
 * call's context is the one used to build it.
 */
package com.torrara.android.util;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

	private static Picasso singleton = null;

	public static Picasso with(Context context) {
		if (singleton == null) {
			OkHttpClient okHttpClient = new OkHttpClient();
			singleton = new Picasso.Builder(context).downloader(new OkHttpDownloader(okHttpClient)).build();
		}
		return singleton;
	}

}
