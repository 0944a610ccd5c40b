/*
 * Popover that invites the user to buy a VIP subscription and shows their own round avatar. After
 * injection it reads the user's profile from the cache and works out the avatar size. After the
 * views are bound it loads the large picture into the avatar. The buy button posts a purchase
 * event with the profile id, and onHide posts a cancel event carrying the pager flag.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.BuyVipSubscriptionEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.VipSubscribeCancelledEvent;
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

@EViewGroup(R.layout.popover_become_vip)
public class PopoverBecomeVIP extends PopoverContent {

    @Bean
    OttoBus bus;

    @Bean
    CacheManager mCacheManager;

    @ViewById
    ImageView avatar;

    private PopoverContainer mContainer;
    private Picasso mPicasso;
    private Profile mMyProfile;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private boolean mInPager;

    public PopoverBecomeVIP(Context context, boolean fromPager) {
        super(context);

        // The flag is only passed on in the cancel event, so listeners can tell where the popover
        // was opened.
        mInPager = fromPager;
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());

        // afterViews uses this profile's picture URL, so the cache read must come first.
        mMyProfile = mCacheManager.readMyProfile();

        // The avatar is 90% of half the screen width in pixels. For example, 360 gives 162.
        mAvatarSize = (int)((Utils.getScreenWidthPx(getContext()) / 2) * 0.9f);
        // A radius of half the side makes a circle; a 162-pixel avatar gets radius 81.
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
    }

    @AfterViews
    void afterViews() {

        mPicasso
                .load(mMyProfile.getLargePictureUrl())
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(avatar);

    }

    @Click(R.id.close)
    void onClose(View view) {
        mContainer.hide();
    }

    @Click(R.id.btn_buy_subscription)
    void onBuySubscriptionClick(View view) {
        // Any exception from building or posting the event is swallowed, so a failed tap does
        // nothing visible.
        if (bus != null) {
            try {
                bus.post(new BuyVipSubscriptionEvent(mMyProfile.getId()));
            } catch (Exception ep) {

            }
        }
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
    public void onHide() {
        // Reports a cancel each time this hook runs, whether or not a purchase was started.
        bus.post(new VipSubscribeCancelledEvent(mInPager));
    }

    @Override
    public boolean canCloseBack() {
        return false;
    }
}
