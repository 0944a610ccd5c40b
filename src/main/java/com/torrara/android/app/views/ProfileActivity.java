/*
 * Shows another user on two pager pages: profile on page 0 and chat on page 1. The user comes from
 * intent extras or later from an OpenProfileEvent, and is kept in mProfile, which like, delete,
 * tracking and the chat gate in navigate all act on. Shaking the device while the screen is in the
 * foreground posts an OfferPickupLinesEvent. A like passes the profile to FragmentGames through a
 * static field and finishes. Delete asks for confirmation before the presenter deletes the
 * conversation.
 */
package com.torrara.android.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.interfaces.ProfileListener;
import com.torrara.android.events.NavigateEvent;
import com.torrara.android.events.OfferPickupLinesEvent;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.util.NotificationUtil;
import com.torrara.android.util.ShakeDetector;
import com.torrara.android.widget.BaseTopBar;
import com.torrara.android.widget.ProfileTopBar;
import com.torrara.android.widget.popovers.PopoverBecomeVIP;
import com.torrara.android.widget.popovers.PopoverBecomeVIP_;
import com.torrara.android.widget.popovers.PopoverContainer;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends AbstractPagerActivity implements ViewPager.OnPageChangeListener,
        ShakeDetector.Listener, ProfileListener {

    /**
     * Request code MainActivity uses when it launches this screen with game controls.
     */
    public static final int LIKE_RESULT = 234;
    public static final String INTENT_PROFILE_EXTRA = "INTENT_PROFILE_EXTRA";
    public static final String INTENT_PROFILE_GAME_CONTROLS_EXTRA = "INTENT_PROFILE_GAME_CONTROLS_EXTRA";
    public static final String INTENT_PROFILE_SENDER_ID = "INTENT_PROFILE_SENDER_ID";
    public static final String INTENT_PROFILE_CHAT_EXTRA = "INTENT_PROFILE_CHAT_EXTRA";
    public static final String LIKED = "LIKED";

    private SensorManager mSensorManager;
    private ShakeDetector mShakeDetector;

    @ViewById ProfileTopBar topBar;
    @ViewById PopoverContainer popoverContainer;

    private FragmentProfile_ mProfileFragment;
    private FragmentChat_ mChatFragment;
    /**
     * Default, so mProfile is never null when no profile or sender id extra is given.
     */
    private Profile mProfile = new ChatContact();
    private boolean openChat;
    private boolean showGameControls;

    @Override
    @AfterInject
    public void afterInject() {
        super.afterInject();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Created once here; onResume starts it and onPause stops it, so shakes are heard only
        // while in the foreground.
        mShakeDetector = new ShakeDetector(this);
    }

    @AfterViews
    void afterViews() {
        mProfileFragment = new FragmentProfile_();
        mChatFragment = new FragmentChat_();
        // The adapter is built before parseExtras, which may switch the pager to page 1.
        super.buildPagerAdapter();
        parseExtras();
        // Fragments fetch after parsing so they receive the profile from the extras, not the
        // default.
        mProfileFragment.fetchProfile(mProfile);
        mChatFragment.fetchProfile(mProfile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShakeDetector.start(mSensorManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeDetector.stop();
    }

    private void parseExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(ProfileActivity.INTENT_PROFILE_EXTRA)) {
                mProfile = (Profile) extras.getSerializable(ProfileActivity.INTENT_PROFILE_EXTRA);
            } else if (extras.containsKey(ProfileActivity.INTENT_PROFILE_SENDER_ID)) {
                mProfile = new Profile();
                mProfile.id = extras.getString(ProfileActivity.INTENT_PROFILE_SENDER_ID);
            }
            showGameControls = extras.getBoolean(ProfileActivity.INTENT_PROFILE_GAME_CONTROLS_EXTRA, false);
            // A locked profile gets neither game nor delete controls.
            if(showGameControls && !mProfile.isLocked()) {
                topBar.showGameControls(true);
            } else if(!showGameControls && !mProfile.isLocked()){
                topBar.showDeleteControls(true);
            }
            // Opening on chat skips tracking; otherwise tracking runs, and it only sends while
            // page 0 is shown.
            if (extras.getBoolean(ProfileActivity.INTENT_PROFILE_CHAT_EXTRA, false)) {
                openChat = true;
                viewPager.setCurrentItem(1);
            } else {
                trackProfileOpened();
            }
        }
    }

    @Override
    public void navigate(NavigateEvent event){
        // While the chat is still loading, a non-VIP user's navigation is ignored entirely.
        if (iAmVip() || !mChatFragment.isLoading()) {
            // A non-VIP going to chat with a profile that cannot be messaged gets the VIP popover
            // instead of the chat.
            if (event.navigateTo == NavigateEvent.CHAT_PAGER_POS && !iAmVip() && !mProfile.canMessage()) {
                PopoverBecomeVIP popover = PopoverBecomeVIP_.build(this, false);
                bus.post(new ShowPopoverEvent(popover));
            } else {
                super.navigate(event);
                // Game controls show only on the profile page and only if the screen was opened
                // with them.
                if (showGameControls && event.navigateTo == NavigateEvent.PROFILE_PAGER_POS) {
                    topBar.showGameControls(true);
                } else {
                    topBar.showGameControls(false);
                }
                trackProfileOpened();
            }
        }
    }

    @Override
    @Subscribe
    public void openProfile(OpenProfileEvent event) {
        // A sender id replaces the current user and both fragments reload it; without one, only
        // the page changes.
        if(event.senderId != null) {
            Profile profile = new Profile();
            profile.id = event.senderId;
            // The screen now shows this user, so like, delete and tracking act on them.
            mProfile = profile;
            mProfileFragment.fetchProfile(profile);
            mChatFragment.fetchProfile(profile);
        }
        navigate(new NavigateEvent(event.openChat ? NavigateEvent.CHAT_PAGER_POS : NavigateEvent.PROFILE_PAGER_POS));
    }

    @Click(R.id.likeBtn)
    public void onLikeClick(View v) {
        // No activity result is set; the liked profile reaches FragmentGames through this static
        // field.
        FragmentGames.sLikedFromProfile = mProfile;
        finish();
    }

    @Click(R.id.deleteBtn)
    public void onDeleteClick(View v) {
        AlertDialog.Builder builder = NotificationUtil.getDialogWithConfirmButtons(this, getString(R.string.delete_conversation),
                getString(R.string.are_you_sure_));
        builder.setCancelable( true );
        builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton( R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mPresenter.deleteConversation(mProfile);
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        if(!getPopoverContainer().hide()) {
            // When opened straight into chat and still on chat, back closes the screen instead of
            // paging back.
            if(openChat && viewPager.getCurrentItem() == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Click(R.id.back)
    public void goBack(View v) {
        finish();
    }

    @Override
    public Fragment getFragmentForPosition(int position) {
        return position == 0 ? mProfileFragment : mChatFragment;
    }

    @Override
    public BaseTopBar getTopBar() {
        return topBar;
    }

    @Override
    public PopoverContainer getPopoverContainer() {
        return popoverContainer;
    }

    @Override
    public PopoverContainer getTopPopoverContainer() {
        return null;
    }

    @Override
    public void setMyProfile(Profile profile) {
        // Do nothing, ProfileActivity does not have a drawer menu
    }

    @Override
    public void checkForPhotos(PhotosCheckEvent event) {
        // Do nothing, ProfileActivity does not have top popovers
    }

    @Override
    public void hearShake() {
        bus.post(new OfferPickupLinesEvent());
    }

    @Override
    public void setProfile(Profile profile) {
        // Only canMessage is copied, which is what navigate checks before opening the chat.
        mProfile.canMessage = profile.canMessage;
    }

    @Background
    void trackProfileOpened() {
        if (viewPager.getCurrentItem() == 0) {
            mRest.sendAccountTrackOpen(mProfile.id);
        }
    }

}
