/*
 * A popover confirming a VIP purchase, showing the current user's avatar resized, center-cropped
 * and rounded, with a close button. Injection reads the cached own profile and computes the size
 * before the views exist. afterViews then loads the picture into the avatar view. The back key
 * cannot close it; only the close button can, through the container passed to setContainer.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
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

@EViewGroup(R.layout.popover_vip_success)
public class PopoverVipPurchaseSuccessful extends PopoverContent {

    @Bean
    CacheManager mCacheManager;
    @ViewById
    ImageView avatar;
    private PopoverContainer mContainer;
    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private Profile mMyProfile;

    public PopoverVipPurchaseSuccessful(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
        mMyProfile = mCacheManager.readMyProfile();
        // Half the screen width times 0.9: a 720 px screen gives 360 * 0.9 = 324 px, and the
        // transformation gets half, 162.
        mAvatarSize = (int) (Utils.getScreenWidthPx(getContext()) / 2 * 0.9f);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
    }

    @AfterViews
    void afterViews() {
        mPicasso.load(mMyProfile.getLargePictureUrl())
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(avatar);
    }

    /**
     * Nothing to undo on hide, since this popover never opens the keyboard.
     */
    @Override
    public void onHide() {
    }

    @Override
    public boolean canCloseBack() {
        return false;
    }

    @Click(R.id.close)
    void onClose(View v) {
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
}
