/*
 * Pages through a profile's pictures, giving each PagerFragmentImage_ its index, the whole profile
 * and that picture's original URL.
 */
package com.torrara.android.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.PagerFragmentImage_;

public class PagerProfileImageAdapter extends FragmentStatePagerAdapter {

    private Profile mProfile;

    public PagerProfileImageAdapter(FragmentManager fm, Profile profile) {
        super(fm);
        mProfile = profile;
    }

    @Override
    public int getCount() {
        // A null picture list means zero pages, so getItem is never asked for one.
        return mProfile.pictures != null ? mProfile.pictures.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {

        PagerFragmentImage_ fragment = new PagerFragmentImage_();
        fragment.setSelectedImageId(position);
        fragment.setProfile(mProfile);
        fragment.setUrl(mProfile.pictures.get(position).getOriginalUrl());

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE rebuilds every page on each data change instead of keeping the
        // old ones.
        return POSITION_NONE;
    }
}
