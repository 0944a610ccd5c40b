/*
 * Backs the settings fragment, which setFragment must supply before any call. It loads and saves
 * notification switches, sends game filter values, links or unlinks social networks, deletes the
 * account and searches towns for the selected country. The save calls send values without reading
 * the reply, and getTown reads the result kept by the latest searchTowns call.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.NotificationsResponse;
import com.torrara.android.api.response.TokenResponse;
import com.torrara.android.api.response.TownSearchResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.models.Town;
import com.torrara.android.app.views.FragmentSettings;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class SettingsPresenter extends BasePresenter {

	private FragmentSettings mFragment;
	private GenericResponse mGenericResponse;

	public void setFragment(FragmentSettings fragment) {
		mFragment = fragment;
	}

	@Background
	public void fetchNoticationsSettings() {
		NotificationsResponse notificationSettings = mRest.getNotificationSettings();
		if (checkSuccess(notificationSettings)) {
			mFragment.setNotifications(notificationSettings.newMessages(), notificationSettings.newGames());
		}
	}

	@Background
	public void sendNotificationSettings(boolean newMessages, boolean newGame) {
		mRest.sendNotificationsSettings(newMessages, newGame);
	}

	@Background
	public void blockMyAccount(Profile profile) {
		// Deleting takes two requests: a token is fetched first, then the delete is sent with it.
		// If the token request fails, nothing is reported.
		TokenResponse blockTokenRes = mRest.getDeleteToken();
		if (checkSuccess(blockTokenRes)) {
			GenericResponse res = mRest.sendDeleteMyAccount(blockTokenRes.token);

			if (checkSuccess(res)) {
				// A successful delete logs the user out through the fragment's logout handler,
				// with a null view.
				mFragment.onLogOutClick(null);
			} else {
				mFragment.toastError();
			}
		}
	}

	@Background
	public void sendGameFilterParameters(String key, Integer value) {
		mRest.sendGameFilterParameters(key, value);
	}


	private TownSearchResponse mSearchTownsResults;

	public ArrayList<String> searchTowns(String query) {
		mSearchTownsResults = mRest.getTownSearch(String.valueOf(mFragment.getSelectedCountryId()), query);
		return checkSuccess(mSearchTownsResults) ? mSearchTownsResults.getTownNames() : null;
	}

	public Town getTown(String townName) {
		return mSearchTownsResults.getTownByName(townName);
	}

	@Background
	public void setSocial(String network, boolean enabled, String accessToken) {

		mGenericResponse = mRest.setSocial(network, enabled, accessToken);

		if (mGenericResponse != null) {
			// An isError above zero marks a failure. The second argument is the opposite of the
			// requested state: false for a failed link and true for a failed unlink.
			if (mGenericResponse.isError > 0) {
				System.out.println("PRESENTER: " + mGenericResponse.errorText);
				if (enabled) {
					mFragment.socialLinkError(network, false, mGenericResponse.errorText);
				} else {
					mFragment.socialLinkError(network, true, mGenericResponse.errorText);
				}
			}
		}
	}

}
