/*
 * Saves profile edits, uploads and manages photos, searches towns and loads the dating purpose
 * options for FragmentEditProfile. Writes read form values from the fragment, and most of them end
 * by reloading the user's own profile. That reload refreshes both CacheManager and the fragment.
 * Town search runs synchronously and keeps its last reply, so getTown can later turn a chosen name
 * into a Town. setFragment must come before any call.
 */
package com.torrara.android.app.presenters;

import android.net.Uri;
import android.text.TextUtils;

import com.torrara.android.api.response.ProfileResponse;
import com.torrara.android.api.response.TownSearchResponse;
import com.torrara.android.api.response.UpdateResponse;
import com.torrara.android.app.models.EditField;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.models.Town;
import com.torrara.android.app.views.FragmentEditProfile;
import com.torrara.android.storage.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.mime.TypedFile;

@EBean
public class EditProfilePresenter extends BasePresenter {

    @Bean
    CacheManager mCache;

    FragmentEditProfile mFragment;
    private TownSearchResponse mSearchTownsResults;

    public void setFragment(FragmentEditProfile fragmentEditProfile) {
        mFragment = fragmentEditProfile;
    }

    @Background
    public void saveChanges() {
        // Hidden again right after updateAccount returns, on every path.
        mFragment.showLoading();

        // Each value is taken from the fragment as it stands; no field is checked here.
        Map<String, String> parts = new HashMap<>();
        parts.put("about", mFragment.getAboutMe());
        parts.put("gender", mFragment.getGender());
        parts.put("name", mFragment.getName());
        parts.put("bd_day", mFragment.getBirthdateDay());
        parts.put("bd_month", mFragment.getBirthdateMonth());
        parts.put("bd_year", mFragment.getBirthdateYear());
        parts.put("height", mFragment.getHeight());
        parts.put("smoking", mFragment.getSmokingRaw());
        parts.put("children", mFragment.getChildrenRaw());
        parts.put("education", mFragment.getEducationRaw());

        ArrayList<Integer> languages = mFragment.getSelectedLanguages();
        ArrayList<String> datingPurposes = mFragment.getDatingPurposes();
        if (languages != null) {
            // Lists are joined with commas, so languages [1, 4] become "1,4"; a null list leaves
            // the key out.
            parts.put("languages", TextUtils.join(",", languages));
        }
        if (datingPurposes != null) {
            parts.put("dating_purposes", TextUtils.join(",", datingPurposes));
        }

        // Location ids are sent only after a location change, and each only when non-empty.
        // getCountryId must not return null, since isEmpty is called on it directly.
        if (mFragment.locationChanged()) {
            if (!mFragment.getCountryId().isEmpty()) {
                parts.put("country_id", mFragment.getCountryId());
            }
            if (mFragment.getRegionId() != null && !mFragment.getRegionId().isEmpty()) {
                parts.put("region_id", mFragment.getRegionId());
            }
            if (mFragment.getTownId() != null && !mFragment.getTownId().isEmpty()) {
                parts.put("city_id", mFragment.getTownId());
            }
        }
        UpdateResponse res = mRest.updateAccount(parts);
        mFragment.hideLoading();
        if (res != null) {
            // A reply counts as saved when checkSuccess holds or isError is in 500..599. For 503,
            // errorText is toasted and onUpdateSuccess still runs; for 400, onUpdateFailed runs. A
            // detached fragment also leads to onUpdateFailed, and a null reply reaches neither.
            if (mFragment.isAdded() && (checkSuccess(res) || (res.isError >= 500 && res.isError < 600))) {
                if (res.isError >= 500 && res.isError < 600) {
                    mFragment.toast(res.errorText);
                }

                mFragment.onUpdateSuccess();

                Profile profile = mCache.readMyProfile();
                if (profile != null) {
                    fetchProfileForCache(profile.getId());
                }
            } else {
                mFragment.onUpdateFailed();
            }
        }
    }

    @Background
    public void fetchProfileForCache(String userId) {
        ProfileResponse profileRes = mRest.getProfile(userId);
        if (checkSuccess(profileRes) && mFragment.isAdded()) {
            // The cache is written before the form, so later readMyProfile calls return the same
            // profile.
            mCache.cacheMyProfile(profileRes.profile);
            mFragment.setProfile(profileRes.profile);
        }
    }

    @Background
    public void uploadPhoto(Uri photoUri) {
        // Only the path part of the Uri is used, so it must name a local file.
        File photoFile = new File(photoUri.getPath());
        TypedFile uploadFile = new TypedFile("application/octet-stream", photoFile);
        UpdateResponse uploadRes = mRest.uploadPhoto(uploadFile);
        // A failed upload is toasted, but the profile is reloaded in every case.
        if (uploadRes != null && !uploadRes.isPhotoUploadSuccess()) {
            mFragment.toast(uploadRes.error);
        }
        Profile profile = mCache.readMyProfile();
        if (profile != null) {
            fetchProfileForCache(profile.getId());
        }
    }

    @Background
    public void uploadFbPhoto(String fbId) {
        UpdateResponse uploadRes = mRest.uploadFbPhoto(fbId);
        if (uploadRes != null && !uploadRes.isPhotoUploadSuccess()) {
            mFragment.toast(uploadRes.error);
        }
        Profile profile = mCache.readMyProfile();
        if (profile != null) {
            fetchProfileForCache(profile.getId());
        }
    }

    /**
     * Runs on the caller's thread, unlike the background methods. It replaces the stored reply
     * even when the search fails, and filters by the fragment's current country id.
     */
    public ArrayList<String> searchTowns(String searchKey) {
        mSearchTownsResults = mRest.getTownSearch(mFragment.getCountryId(), searchKey);
        return checkSuccess(mSearchTownsResults) ? mSearchTownsResults.getTownNames() : null;
    }

    public Town getTown(String townName) {
        // Looks the name up in the last stored search reply, so searchTowns must have run first.
        return mSearchTownsResults.getTownByName(townName);
    }

    @Background
    public void fetchEditFields() {
        ArrayList<EditField> fields = mRest.getEditFields();
        // A null or empty list leaves the fragment's options unchanged.
        if (fields != null && fields.size() > 0) {
            mFragment.setDatingPurposes(getDatingPurposes(fields));
        }
    }

    public Map<String, String> getDatingPurposes(ArrayList<EditField> fields) {
        EditField datingPurposesField = getFieldByType(fields, "dating_purposes");
        return datingPurposesField != null ? datingPurposesField.values : null;
    }

    private EditField getFieldByType(ArrayList<EditField> fields, String editType) {
        // Linear scan that returns the first field whose name matches exactly, or null when none
        // does.
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).name.equals(editType)) {
                return fields.get(i);
            }
        }
        return null;
    }

    @Background
    public void setMainPhoto(String photoId) {
        // The reply is ignored; the profile is reloaded either way so the shown photos follow the
        // server.
        mRest.setMainPhoto(photoId);
        Profile profile = mCache.readMyProfile();
        if (profile != null) {
            fetchProfileForCache(profile.getId());
        }
    }

    @Background
    public void deletePhoto(String photoId) {
        mRest.deletePhoto(photoId);
        Profile profile = mCache.readMyProfile();
        if (profile != null) {
            fetchProfileForCache(profile.getId());
        }
    }
}
