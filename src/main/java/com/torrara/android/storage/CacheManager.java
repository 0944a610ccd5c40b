/*
 * Keeps the user's own Profile in memory and mirrors it as JSON in a file under the app cache
 * directory. cacheMyProfile replaces the memory copy and then writes the file. readMyProfile
 * returns the memory copy and reads the file only while that copy is null. Both paths need the
 * injected context and the mapper created in afterInject, so neither may run before injection
 * completes. Serialization and I/O errors are logged and swallowed, not thrown.
 */
package com.torrara.android.storage;

import android.content.Context;
import android.util.Log;

import com.torrara.android.app.models.Profile;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Singleton scope gives every injection point the same instance, so mMyProfile is shared across
 * the app.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CacheManager {
	private final static String TAG = "XXX";

	private static String MY_PROFILE_FILENAME = "my_profile.json";

	private ObjectMapper mMapper;
	private Profile mMyProfile;

	@RootContext
	Context mContext;

	@AfterInject
	void afterInject() {
		mMapper = new ObjectMapper();
	}

	public void cacheMyProfile(Profile myProfile) {
		mMyProfile = myProfile;
		File cache = ensureFile(MY_PROFILE_FILENAME);
		serializeAndCache(cache, mMyProfile);
	}

	public Profile readMyProfile() {
		if (mMyProfile == null) {
			File cache = ensureFile(MY_PROFILE_FILENAME);
			// Stays null when the file is missing or cannot be parsed, so the next call tries the
			// disk again.
			mMyProfile = readAndDeserialize(cache, Profile.class);
		}
		return mMyProfile;
	}

	/**
	 * Creates the Torrara directory when absent but not the file itself; the reader checks that
	 * the file exists on its own.
	 */
	private File ensureFile(String file) {
		String directory = mContext.getCacheDir() + "/Torrara/";
		File f = new File(directory);
		if (!f.exists()) {
			f.mkdirs();
		}
		return new File(directory + file);
	}

	private <T> T readAndDeserialize(File file, Class<T> clazz) {
		if (file.exists()) {
			try {
				return mMapper.readValue(file, clazz);
			} catch (JsonParseException e) {
				Log.e(TAG, "JsonParseException " + file.getAbsoluteFile(), e);
			} catch (JsonMappingException e) {
				Log.e(TAG, "JsonMappingException " + file.getAbsoluteFile(), e);
			} catch (IOException e) {
				Log.e(TAG, "IOException " + file.getAbsoluteFile(), e);
			}
		}
		return null;
	}

	private void serializeAndCache(File file, Profile profile) {
		try {
			mMapper.writeValue(file, profile);
		} catch (JsonGenerationException e) {
			Log.e(TAG, "JsonGenerationException " + file.getAbsoluteFile(), e);
		} catch (JsonMappingException e) {
			Log.e(TAG, "JsonMappingException " + file.getAbsoluteFile(), e);
		} catch (IOException e) {
			Log.e(TAG, "IOException " + file.getAbsoluteFile(), e);
		}
	}

}
