/*
 * Loads one profile for a profile fragment, which setFragment must provide first, and lets the
 * user block or report that profile. Successful background calls go straight to the fragment,
 * while a failed, banned, missing or blocked profile goes through handleError on the UI thread.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.R;
import com.torrara.android.api.response.GenericResponse;
import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.FragmentProfile;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class ProfilePresenter extends BasePresenter {

	FragmentProfile mFragment;

	public void setFragment(FragmentProfile fragmentProfile) {
		mFragment = fragmentProfile;
	}

	@Background
	public void fetchProfile(String profileId) {
		ProfileResponse profileResponse = mRest.getProfile(profileId);

		if (checkSuccess(profileResponse) && !profileResponse.isBanned() && profileResponse.profile != null && !profileResponse.profile.isBlocked()) {
			mFragment.setProfile(profileResponse.profile);

		} else {
			handleError(profileResponse);
		}
	}

	@UiThread
	void handleError(ProfileResponse profileResponse) {
		// Skips the toast and the close when the fragment is no longer attached to its activity.
		if (mFragment.isAdded()) {
			// A reply that arrived but is banned, blocked or has no profile shows the
			// inactive-account message; a null reply or a failed one with a usable profile shows
			// the generic message.
			if (profileResponse != null && (profileResponse.isBanned() || profileResponse.profile == null || profileResponse.profile.isBlocked())) {
				mFragment.showToast(R.string.account_inactive);
			} else {
				mFragment.showToast(R.string.something_went_wrong);
			}


			mFragment.finishProfileActivity();
		}
	}

	@Background
	public void blockUser(Profile profile) {
		GenericResponse response = mRest.blockUser(profile.getId());
		if (checkSuccess(response)) {
			mFragment.onBlockSuccess();

		} else {
			mFragment.onBlockFailed();
		}
	}

	@Background
	public void reportUser(Profile profile, String reason) {
		mRest.reportUser(profile.getId(), reason);
	}

}
