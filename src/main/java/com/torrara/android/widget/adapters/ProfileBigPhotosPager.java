/*
 * Pages through a profile's pictures at their original URLs; a profile with no picture list gives
 * zero pages.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import com.torrara.android.app.models.Profile;

/**
 * Full-size pages of a profile's pictures.
 */
public class ProfileBigPhotosPager extends BigPhotosPager {

    private Profile mProfile;

    public ProfileBigPhotosPager(Context context, Profile profile) {
        super(context);
        mProfile = profile;
    }

    @Override
    public int getCount() {
        // Read on each call, so the count follows the profile's current list.
        return mProfile.pictures != null ? mProfile.pictures.size() : 0;
    }

    @Override
    String getPhotoUrl(int position) {
        return mProfile.pictures.get(position).getOriginalUrl();
    }
}
