/*
 * Shows the user's own profile and lets them edit it, swapping a view fragment and an edit
 * fragment in one container. Both fragments read the profile from the cache. The back button or
 * back key leaves edit mode first and finishes only from view mode. On finish, the result's RELOAD
 * extra is true if onProfileChanged was called while the activity was open.
 */
package com.torrara.android.app.views;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.widget.MyProfileTopBar;
import com.torrara.android.widget.popovers.PopoverContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_profile)
public class MyProfileActivity extends AbstractBaseActivity implements FragmentEditProfile.IProfileEditListener {

    @ViewById MyProfileTopBar topBar;
    @ViewById PopoverContainer popoverContainer;
    @ViewById ImageView editBtn;
    @Bean CacheManager mCache;

    private FragmentProfile_ mProfileFragment;
    private FragmentEditProfile_ mEditFragment;
    private FragmentManager mFragmentManager;
    private boolean profileEdited;

    @Override
    protected void onResume() {
        super.onResume();
        // afterViews runs during creation, before the first onResume, so mProfileFragment is
        // already set here.
        mProfileFragment.fetchProfile(mCache.readMyProfile());
    }

    @AfterViews
    void afterViews() {
        mFragmentManager = getSupportFragmentManager();
        mProfileFragment = new FragmentProfile_();
        mEditFragment = new FragmentEditProfile_();
        // The activity receives onProfileChanged calls from the edit fragment, which set the
        // RELOAD flag.
        mEditFragment.setOnProfileEditListener(this);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, mProfileFragment);
        ft.commit();
    }

    @Click(R.id.edit)
    public void editProfile(View v) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.fragmentContainer, mEditFragment);
        ft.commit();
        // The commit is only scheduled, so the profile is handed to the fragment object directly.
        mEditFragment.setProfile(mCache.readMyProfile());
        editBtn.setVisibility(View.GONE);
    }

    @Click(R.id.back)
    public void goBack(View v) {
        // If the edit fragment is showing, back returns to view mode instead of closing the
        // screen.
        if(mEditFragment.isAdded()) {
            editBtn.setVisibility(View.VISIBLE);
            // A fresh view fragment is used so it shows the profile as it is now in the cache.
            mProfileFragment = new FragmentProfile_();
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(R.id.fragmentContainer, mProfileFragment);
            // Allows the swap even after the activity's state has been saved.
            ft.commitAllowingStateLoss();
            mProfileFragment.fetchProfile(mCache.readMyProfile());
        } else {
            Intent data = new Intent();
            data.putExtra("RELOAD", profileEdited);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // hide() returning false means no popover was open; goBack ignores its view argument, so
        // null is passed.
        if(!popoverContainer.hide()) {
            goBack(null);
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    @Override
    public void onProfileChanged() {
        profileEdited = true;
    }
}
