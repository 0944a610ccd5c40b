/*
 * Creates an account from the fields on the registration activity and looks up town ids for the
 * activity's selected country; setActivity must run before any call. sendCreateAccount collects
 * form values and the last known location into a parameter map. It then routes the reply: field
 * errors go back to the form, success goes to the activity plus a coordinates report tagged
 * create_account, and anything else becomes an error-code message. searchTowns keeps the last
 * search result so that getTownId can resolve a name picked from it.
 */
package com.torrara.android.app.presenters;

import android.location.Location;

import com.torrara.android.R;
import com.torrara.android.api.response.RegisterResponse;
import com.torrara.android.api.response.TownSearchResponse;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.app.views.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

import retrofit.client.Response;

@EBean
public class RegisterPresenter extends BasePresenter {

	private RegisterActivity mActivity;
	/**
	 * Holds the latest registration reply so handleUIErrors can read its field errors.
	 */
	private RegisterResponse mResponse;

	public void setActivity(RegisterActivity activity) {
		mActivity = activity;
	}

	@Background
	public void sendCreateAccount() {
		mActivity.showLoading();
		Map<String, String> params = new HashMap<>();
		params.put("email", mActivity.getEmail());
		params.put("password", mActivity.getPassword());
		params.put("sex", mActivity.getGender());
		params.put("name", mActivity.getName());
		params.put("bd_day", mActivity.getBirthdateDay());
		params.put("bd_month", mActivity.getBirthdateMonth());
		params.put("bd_year", mActivity.getBirthdateYear());

		// Region and town are added whenever a country id is present, whatever their own values.
		if (mActivity.getCountryId() != null) {
			params.put("country_id", mActivity.getCountryId());
			params.put("region_id", mActivity.getRegionId());
			params.put("town_id", mActivity.getTownId());
		}

		if (mActivity.getFbId() != null) {
			params.put("fb_id", mActivity.getFbId());
		}
		if (mActivity.getVkId() != null) {
			params.put("vk_id", mActivity.getVkId());
		}

		Location lastLocation = getLastKnownLocation();
		if (lastLocation != null) {
			// Longitude goes in point_x and latitude in point_y.
			params.put("point_x", String.valueOf(lastLocation.getLongitude()));
			params.put("point_y", String.valueOf(lastLocation.getLatitude()));
		}

		mRest.createAccount(params, new RestCallback<RegisterResponse>() {
			@Override
			public void success(RegisterResponse registerResponse, Response response) {
				mResponse = registerResponse;
				mActivity.hideLoading();
				if (checkSuccess(mResponse)) {
					// If there are UI errors from the backend
					if (mResponse.hasUIErrors()) {
						handleUIErrors();
					} else {
						mActivity.onRegisterSuccess();
						sendGpsCoordinates("create_account");
					}
				} else {
					mActivity.onError(registerResponse != null ? "Error code : " + registerResponse.errorCode
							: mActivity.getString(R.string.something_went_wrong));
				}
			}
		});
	}

	private void handleUIErrors() {
		mActivity.setErrors(mResponse.uiErrors);
	}


	private TownSearchResponse mSearchTownsResults;

	public ArrayList<String> searchTowns(String query) {
		mSearchTownsResults = mRest.getTownSearch(mActivity.getCountryId(), query);
		return checkSuccess(mSearchTownsResults) ? mSearchTownsResults.getTownNames() : null;
	}


	/**
	 * Reads the results of the latest searchTowns call, so it must follow one.
	 */
	public String getTownId(String cityName) {
		return mSearchTownsResults.getTownIdByName(cityName);
	}

	@Background
	public void searchTown(String city) {
		ArrayList<String> townNames = searchTowns(city);
		// A null list from a failed search or an empty list leaves the town id unchanged.
		if (townNames != null && townNames.size() > 0) {
			// Take the first result
			mActivity.setTownId(getTownId(townNames.get(0)));
		}
	}
}
