/*
 * Announces a match between the current user and another profile, showing both avatars at the same
 * square size. The own profile is read from the cache after injection, and the match arrives
 * through setMatch. initViews fills the text and images once both the match and the views exist,
 * whichever comes second. Each button hides the container: next game posts StartNextGameEvent
 * first, chat posts an OpenProfileEvent with openChat set, and close posts nothing.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.GameProfile;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.util.Utils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_match)
public class PopoverMatch extends PopoverContent {

    @ViewById
    ImageView myAvatar;
    @ViewById
    ImageView matchAvatar;
    @ViewById
    TextView matchText;
    @ViewById
    TextView close;

    @Bean
    OttoBus bus;
    @Bean
    CacheManager mCacheManager;

    Picasso mPicasso;
    private PopoverContainer mContainer;
    private GameProfile mMatchProfile;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private Profile mMyProfile;

    public PopoverMatch(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
        mMyProfile = mCacheManager.readMyProfile();
    }

    @AfterViews
    void afterViews() {
        // Each avatar takes 90% of half the screen width. At 1080 px that is 1080 / 2 * 0.9 = 486
        // px, and the transformation gets half of that, 243.
        mAvatarSize = (int) (Utils.getScreenWidthPx(getContext()) / 2 * 0.9f);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
        myAvatar.getLayoutParams().height = mAvatarSize;
        myAvatar.getLayoutParams().width = mAvatarSize;
        matchAvatar.getLayoutParams().height = mAvatarSize;
        matchAvatar.getLayoutParams().width = mAvatarSize;
        Utils.link(close, false);
        // If setMatch ran before the views were bound, its profile is applied here.
        if (mMatchProfile != null) {
            initViews();
        }
    }

    public void setMatch(GameProfile profile) {
        mMatchProfile = profile;
        // myAvatar stays null until views are bound; in that case afterViews calls initViews later
        // instead.
        if (myAvatar != null) {
            initViews();
        }
    }

    private void initViews() {
        matchText.setText(Utils.stringFormat(getContext().getString(R.string.match_popover_text), mMatchProfile.username));
        // Both images are resized to the square size and center-cropped before the transformation,
        // so photos of any shape fill the same frame.
        mPicasso.load(mMatchProfile.getPoolPhotoUrl()).resize(mAvatarSize, mAvatarSize).centerCrop().transform(mRoundedTransformation).into(matchAvatar);
        mPicasso.load(mMyProfile.getLargePictureUrl()).resize(mAvatarSize, mAvatarSize).centerCrop().transform(mRoundedTransformation).into(myAvatar);
    }

    @Click(R.id.close)
    void onCloseClick(View v) {
        mContainer.hide();
    }

    @Click(R.id.startNextGame)
    void onNextGameClick(View v) {
        bus.post(new StartNextGameEvent());
        mContainer.hide();
    }

    @Click(R.id.startChat)
    void onStartChatClick(View v) {
        OpenProfileEvent openProfileEvent = new OpenProfileEvent(mMatchProfile);
        openProfileEvent.openChat = true;
        bus.post(openProfileEvent);
        mContainer.hide();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    @Override
    public void onShow() {

    }
}
