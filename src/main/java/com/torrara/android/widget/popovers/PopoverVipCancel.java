/*
 * A popover that shows the current user's VIP subscription state and lets them cancel it. After
 * injection it reads the cached own profile and sizes a round avatar. Once the views exist it
 * loads that avatar and picks one of two messages: a renewal message with a visible cancel button,
 * or an end message with the button gone. Tapping cancel opens a yes/no dialog. Only "yes" posts a
 * CancelVipSubscriptionEvent and hides the container.
 */
package com.torrara.android.widget.popovers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.CancelVipSubscriptionEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.NotificationUtil;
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

@EViewGroup(R.layout.popover_vip_cancel)
public class PopoverVipCancel extends PopoverContent {

    @Bean
    OttoBus bus;
    @Bean
    CacheManager mCacheManager;
    @ViewById
    ImageView avatar;
    @ViewById
    TextView cancel;
    @ViewById
    TextView text;
    private PopoverContainer mContainer;
    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private Profile mMyProfile;

    public PopoverVipCancel(Context context) {
        super(context);
    }

    /**
     * Runs before afterViews, so the profile and avatar size are ready when the image loads. The
     * profile is read once here and is not refreshed while the popover exists.
     */
    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
        mMyProfile = mCacheManager.readMyProfile();
        // The avatar edge is 90% of half the screen width. For example, a 1080 px wide screen
        // gives 1080 / 2 * 0.9 = 486 px, and the transformation is given half of that, 243.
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

        // Only an active subscription shows the cancel button. Otherwise the days left are worded
        // as the time until VIP ends, and there is nothing to cancel.
        if (mMyProfile.isActiveSubscription()) {
            text.setText(Utils.stringFormat(getContext().getString(
                            R.string.your_subscription_will_renew_in_s_days),
                    mMyProfile.vipDaysLeft));
            cancel.setVisibility(View.VISIBLE);
        } else {
            text.setText(String.format(getContext().getString(
                            R.string.your_subscription_will_end_in_s_days),
                    mMyProfile.vipDaysLeft));
            cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide() {
    }

    /**
     * Tells the container that the back key may not close this popover, leaving the close button
     * or a confirmed cancel as the ways out.
     */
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

    @Click(R.id.cancel)
    public void onCancelClick(View v) {
        promptCancelConfirmation();
    }

    private void promptCancelConfirmation() {
        AlertDialog.Builder builder = NotificationUtil.getDialogWithConfirmButtons(getContext(),
                getContext().getString(R.string.cancel_my_vip_subscription),
                getContext().getString(R.string.are_you_sure_));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The container hides only after the event is posted. The "no" button just cancels the
        // dialog and leaves the popover open.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bus.post(new CancelVipSubscriptionEvent());
                mContainer.hide();
            }
        });
        builder.show();
    }

}
