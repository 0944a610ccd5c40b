/*
 * Hosts the main two-page pager (games on page 0, contacts on any other position) with a left
 * drawer menu and two popover containers. The pager fragments are created in buildPagerAdapter,
 * and onResume reruns the login check and init while either one is still null. Otto bus events
 * drive most actions: opening profiles, toggling the drawer, refreshing the new-message count,
 * prompting for a main photo and uploading photos. A like made in ProfileActivity can come back
 * through onActivityResult, which marks the current profile in the games fragment as liked.
 */
package com.torrara.android.app.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.NewMatchEvent;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.ToggleMenuEvent;
import com.torrara.android.events.UploadPhotoEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.widget.BaseTopBar;
import com.torrara.android.widget.DrawerMenu;
import com.torrara.android.widget.MainTopBar;
import com.torrara.android.widget.RateAppPopup;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.torrara.android.widget.popovers.PopoverOnboardingAddPhotos_;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends AbstractPagerActivity implements ViewPager.OnPageChangeListener {

    private FragmentGames_ mGamesFragment;
    private FragmentContacts_ mContactsFragment;

    @ViewById DrawerLayout drawerLayout;
    @ViewById DrawerMenu leftDrawer;
    @ViewById MainTopBar topBar;
    @ViewById PopoverContainer popoverContainer;
    @ViewById PopoverContainer topPopoverContainer;
    @Bean CacheManager mCacheManager;
    @Bean RateAppPopup mRateAppPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before any other work, so later failures and the user
        // identifier set in setMyProfile are reported.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null fragments mean buildPagerAdapter has not run for this instance yet, so the login
        // check and init run again.
        if (mGamesFragment == null || mContactsFragment == null) {
            super.checkLoginAndInit();
        }
        // Message count, drawer profile and the rate-app prompt are refreshed on every resume, but
        // only with an active session.
        if(!noActiveSession()) {
            mPresenter.fetchNewMessagesCount();
            leftDrawer.setMyProfile(mCacheManager.readMyProfile());
            mRateAppPopup.checkAndShow();
        }
    }

    @Override
    @UiThread
    public void buildPagerAdapter() {
        // New fragments are created on every call, so getFragmentForPosition returns them even
        // when the adapter is not rebuilt.
        mGamesFragment = new FragmentGames_();
        mContactsFragment = new FragmentContacts_();

        // The adapter itself is only built while isRunning is true.
        if (isRunning) {
            super.buildPagerAdapter();
        }
    }

    @Subscribe
    public void onMatch(NewMatchEvent event) {
        mPresenter.fetchNewMessagesCount();
    }

    @Subscribe
    public void toggleMenu(ToggleMenuEvent event) {
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(leftDrawer);
        }
    }

    @Override
    @Subscribe
    public void openProfile(OpenProfileEvent event) {
        Intent intent = new Intent(this, ProfileActivity_.class);
        // Profile and game-control extras go together; ProfileActivity uses the full profile first
        // and falls back to the sender id only when it is absent.
        if (event.profile != null) {
            intent.putExtra(ProfileActivity.INTENT_PROFILE_EXTRA, event.profile);
            intent.putExtra(ProfileActivity.INTENT_PROFILE_GAME_CONTROLS_EXTRA, event.showGameControls);
        }
        if(event.senderId != null) {
            intent.putExtra(ProfileActivity.INTENT_PROFILE_SENDER_ID, event.senderId);
        }
        // The chat flag is always sent, so ProfileActivity can open straight on its chat page.
        intent.putExtra(ProfileActivity.INTENT_PROFILE_CHAT_EXTRA, event.openChat);

        // Only game-control launches wait for a result, which onActivityResult checks for the
        // LIKED flag.
        if(event.showGameControls) {
            startActivityForResult(intent, ProfileActivity.LIKE_RESULT);
        } else {
            startActivity(intent);
        }
    }

    @Click(R.id.myAvatar)
    public void onMyAvatarClick() {
        openMyProfile();
    }

    @Click(R.id.openMyProfile)
    public void onOpenMyProfileClick() {
        openMyProfile();
    }

    private void openMyProfile() {
        Intent intent = new Intent(this, MyProfileActivity_.class);
        // MyProfileActivity answers this request with RESULT_OK and a RELOAD flag that is true
        // when the profile was edited.
        startActivityForResult(intent, MY_PROFILE_RESULT);
        drawerLayout.closeDrawers();
    }

    @Override
    public Fragment getFragmentForPosition(int position) {
        return position == 0 ? mGamesFragment : mContactsFragment;
    }

    @Override
    public BaseTopBar getTopBar() {
        return topBar;
    }

    @Override
    @UiThread
    public void setMyProfile(Profile profile) {
        leftDrawer.setMyProfile(profile);
        // The profile id also becomes the crash reporter's user identifier; profile must not be
        // null.
        Crashlytics.setUserIdentifier(profile.getId());
    }

    @Override
    @Subscribe
    @UiThread
    public void checkForPhotos(PhotosCheckEvent event){
        // Reads the cached own profile; when it has no main photo, the add-photos onboarding
        // popover is shown in the top container.
        if (!mCacheManager.readMyProfile().hasMainPhoto()) {
            showTopPopover(new ShowPopoverEvent(PopoverOnboardingAddPhotos_.build(this)));
        }
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    @UiThread
    public void showTopPopover(ShowPopoverEvent event) {
        // The view is given its container before it is shown in it.
        event.view.setContainer(topPopoverContainer);
        topPopoverContainer.show(event.view);
    }

    /**
     * Only page selection matters here; scroll progress is ignored.
     */
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {
        topBar.animateIndicator(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a missing intent or a LIKED extra of false leaves the games
        // fragment unchanged.
        if(requestCode == ProfileActivity.LIKE_RESULT && data != null && data.hasExtra(ProfileActivity.LIKED)
                && data.getBooleanExtra(ProfileActivity.LIKED, false)) {
            mGamesFragment.setCurrentProfileLiked();
        }
    }

    @Subscribe
    public void onUploadPhoto(UploadPhotoEvent event){
        // A local uri wins over a Facebook photo id; when both are null nothing is uploaded.
        if (event.uri != null) {
            mPresenter.uploadPhoto(event.uri);
        } else if (event.fbPhotoId != null) {
            mPresenter.uploadFbPhoto(event.fbPhotoId);
        }

    }

    @Override
    public void onImageUrlSelected(String selectedPhotoUrl, String id) {
        super.onImageUrlSelected(selectedPhotoUrl, id);
        // Once any photo source is chosen, the top popover (such as the add-photos prompt) is
        // closed.
        topPopoverContainer.hide();
    }

    @Override
    public void onGalleryImageSelected(Uri selectedImageUri) {
        super.onGalleryImageSelected(selectedImageUri);
        topPopoverContainer.hide();
    }

    @Override
    public void onPhotoTaken(File imageFile) {
        super.onPhotoTaken(imageFile);
        topPopoverContainer.hide();
    }

    @Override
    public PopoverContainer getTopPopoverContainer() {
        return topPopoverContainer;
    }
}
