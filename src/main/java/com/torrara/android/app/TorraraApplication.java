/*
 * Sets up the app process when it starts by enabling MultiDex and then initializing the VK SDK
 * with this application.
 */
package com.torrara.android.app;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.vk.sdk.VKSdk;

import org.androidannotations.annotations.EApplication;

@EApplication
public class TorraraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		VKSdk.initialize(this);
	}

}
