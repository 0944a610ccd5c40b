package com.torrara.android.app.presenters;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torrara.android.api.response.GCMRegisterResponse;
import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.NewMessagesCountResponse;
import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.api.response.UpdateResponse;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.AbstractPagerActivity;
import com.torrara.android.events.OttoBus;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.Ln;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

@EBean
public class MainPresenter extends BasePresenter {

	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for the Play services error dialog. The activity's result handling receives
	 * this value.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@RootContext
	AbstractPagerActivity mActivity;

	@Bean
	CacheManager mCache;

	@Bean
	OttoBus bus;

	@Pref
	Preferences_ mPreferences;

	/**
	 * Shows the cached profile if there is one, then fetches the profile from the backend,
	 * caches it, stores the user id and builds the pager.
	 * <p/>
	 * After getting the profile, the activity checks for photos.
	 */
	@Background
	public void fetchMyProfile() {
		Profile profile = mCache.readMyProfile();
		if (profile != null) {
			mActivity.setMyProfile(profile);
		}

		mRest.getMyProfile(new RestCallback<ProfileResponse>() {
			@Override
			public void success(ProfileResponse myProfileResponse, Response response) {
				// A missing profile is rejected here because its id is stored right below.
				if (checkSuccess(myProfileResponse) && myProfileResponse.profile != null) {
					mCache.cacheMyProfile(myProfileResponse.profile);

					// The cache and preferences are written before the activity is updated, so the
					// pager is built from data already saved.
					mPreferences.userId().put(myProfileResponse.profile.getId());

					mActivity.setMyProfile(myProfileResponse.profile);
					mActivity.buildPagerAdapter();
					mActivity.checkForPhotos(null);
				}
			}
		});
	}

	/**
	 * Fetches the myProfile, overwrites the cached myProfile and passes it to the activity.
	 * This is used when the myProfile cache needs to be updated.
	 */
	@Background
	public void fetchMyProfileForCache() {
		mRest.getMyProfile(new RestCallback<ProfileResponse>() {
			@Override
			public void success(ProfileResponse myProfileResponse, Response response) {
				if (checkSuccess(myProfileResponse)) {
					// Unlike fetchMyProfile, this passes on a successful reply even when its
					// profile is null.
					mCache.cacheMyProfile(myProfileResponse.profile);
					mActivity.hideLoading();
					mActivity.setMyProfile(myProfileResponse.profile);
				}
			}
		});
	}

	/**
	 * Fetches how many new messages there are and passes the value to the activity
	 */
	@Background
	public void fetchNewMessagesCount() {
		NewMessagesCountResponse newMessagesCountResponse = mRest.getNewMessagesCount();
		if (checkSuccess(newMessagesCountResponse)) {
			mActivity.setNewMessagesCount(newMessagesCountResponse.newMessages);
		}
	}

	/**
	 * Checks if the device supports Google Play services and then gets the GCM registration ID.
	 */
	public void registerForGcm() {
		// Registration runs only when no id is stored for the current app version, so an app
		// update triggers a new registration.
		if (isPlayServicesAvailable() && getStoredRegistrationId().isEmpty()) {
			setupGCM(GCM_SENDER_ID);
		}
	}

	/**
	 * Checks if the device has Google Play services available
	 */
	protected boolean isPlayServicesAvailable() {
		// Call this on the UI thread, because it can show a dialog. Every non-success code returns
		// false, and only recoverable codes also show Google's resolution dialog.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Ln.d("Torrara", "This device does not support GCM.");
			}
			return false;
		}
		return true;
	}


	/**
	 * Gets the registration ID.
	 * If does not exists, returns an empty string.
	 * If the app version changed from when the registration ID was stored, returns an empty string.
	 *
	 * @return the cached registration Id
	 */
	protected String getStoredRegistrationId() {
		String registrationId = mPreferences.gcmRegistrationId().get();
		if (registrationId.isEmpty()) {
			return "";
		}

		//Check app version
		int registeredVersion = mPreferences.oldAppVersion().get();
		int currentVersion = getCurrentAppVersion();
		// Any version change, up or down, invalidates the stored id. For example, stored 12 with
		// current 13 returns an empty string.
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	private int getCurrentAppVersion() {
		try {
			// This looks up the app's own package, so NameNotFoundException is not expected. It is
			// rethrown unchecked.
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Background
	protected void setupGCM(String projectNumber) {
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
			// register blocks on the network, hence @Background. After an IOException no id is
			// stored, so the next registerForGcm call tries again.
			String regId = gcm.register(projectNumber);
			sendGCMRegistrationIdToBackend(regId);
		} catch (IOException ex) {
			setupGCMError();
		}
	}

	@UiThread
	protected void setupGCMError() {
	}

	@Background
	public void sendGCMRegistrationIdToBackend(String regId) {
		GCMRegisterResponse restResponse = mRest.sendGcmId(regId);
		if (checkSuccess(restResponse)) {
			// The id and the app version are stored together, and only after the backend accepts
			// them. getStoredRegistrationId compares against exactly this pair.
			mPreferences.gcmRegistrationId().put(regId);
			mPreferences.oldAppVersion().put(getCurrentAppVersion());
		}
	}

	@Background
	public void uploadPhoto(Uri imageUri) {
		File file = new File(imageUri.getPath());
		TypedFile imageFile = new TypedFile("application/octet-stream", file);
		UpdateResponse response = mRest.uploadPhoto(imageFile);
		if (response != null) {
			// A null reply shows no toast.
			if (!response.isPhotoUploadSuccess()) {
				mActivity.toast(response.error);

			}
		}
		// The profile is refetched after every upload attempt, whether it succeeded, failed or got
		// no reply.
		fetchMyProfileForCache();
	}

	@Background
	public void uploadFbPhoto(String accessToken) {
		UpdateResponse response = mRest.uploadFbPhoto(accessToken);
		if (response != null) {
			if (!response.isPhotoUploadSuccess()) {
				mActivity.toast(response.error);
			}
		}
		fetchMyProfileForCache();
	}

	@Background
	public void deleteConversation(Profile profile) {
		GenericResponse response = mRest.deleteConversation(profile.id);
		if (checkSuccess(response)) {
			mActivity.onDeleteSuccess();

		} else {
			mActivity.onDeleteFailure();
		}
	}

}
