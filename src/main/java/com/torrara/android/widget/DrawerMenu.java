/*
 * Side drawer view that shows the user's avatar, name and VIP status and turns its buttons into
 * events posted on the Otto bus. setMyProfile fills the views and stores the profile. The VIP
 * button then reads that profile to choose between the cancel and become-VIP popovers, while
 * share, settings and help each post their own event.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.HelpEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.SettingsEvent;
import com.torrara.android.events.ShareEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.popovers.PopoverBecomeVIP;
import com.torrara.android.widget.popovers.PopoverBecomeVIP_;
import com.torrara.android.widget.popovers.PopoverVipCancel;
import com.torrara.android.widget.popovers.PopoverVipCancel_;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.widget_drawer_menu)
public class DrawerMenu extends LinearLayout {

    @Bean
    OttoBus bus;

    @ViewById
    ImageView myAvatarImageView;

    @ViewById
    TextView username;

    @ViewById
    TextView vipTitle;

    @ViewById
    TextView vipSubTitle;

    Profile mProfile;

    private Context mContext;

    @DimensionPixelSizeRes(R.dimen.menu_avatar_size)
    int mAvatarSize;

    private RoundedTransformation mRoundedTransformation;

    private Picasso mPicasso;

    public DrawerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
        // The radius is taken from the injected menu_avatar_size before mAvatarSize is overwritten
        // with user_avatar_size; a 40 px menu size gives 120, and 60 is passed on.
        int radius = mAvatarSize * 3;
        // From here on mAvatarSize holds user_avatar_size, which setMyProfile uses to resize the
        // avatar.
        mAvatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size);
        mRoundedTransformation = new RoundedTransformation(radius / 2, 0);
    }

    @Click(R.id.becomeVip)
    void onBecomeVipClick() {

        // Until setMyProfile has received a non-null profile, the button does nothing.
        if (mProfile != null) {
            //vip user
            if (this.mProfile.isVip()) {
                PopoverVipCancel view = PopoverVipCancel_.build(getContext());
                // The popover is not shown here; it is handed to bus subscribers inside a
                // ShowPopoverEvent.
                bus.post(new ShowPopoverEvent(view));
            } else { //not vip user
                PopoverBecomeVIP view = PopoverBecomeVIP_.build(getContext(), false);
                bus.post(new ShowPopoverEvent(view));
            }
        }
    }

    @Click(R.id.share)
    void onShareClick() {
        bus.post(new ShareEvent());
    }

    @Click(R.id.settings)
    void onSettingsClick() {
        bus.post(new SettingsEvent());
    }

    @Click(R.id.help)
    void onHelpClick() {
        bus.post(new HelpEvent());
    }

    public void setMyProfile(Profile profile) {
        // Returns early when the views are not bound yet or the profile is null, leaving the
        // previous profile and texts in place.
        if (username == null || profile == null) {
            return;
        }
        mProfile = profile;

        username.setText(mProfile.username);
        // Loads the large picture as a square of user_avatar_size pixels, using the rounded
        // transformation built in afterInject.
        mPicasso.load(profile.getLargePictureUrl())
                .resize(mAvatarSize, mAvatarSize)
                .transform(mRoundedTransformation)
                .into(myAvatarImageView);

        if (mProfile.isVip()) {
            vipTitle.setText(R.string.you_are_vip);
            // Fills the _s_days_left template with vipDaysLeft through Utils.stringFormat.
            vipSubTitle.setText(Utils.stringFormat(getContext().getString(R.string._s_days_left), mProfile.vipDaysLeft));
        } else {
            vipTitle.setText(R.string.become_vip);
            vipSubTitle.setText(R.string.become_vip_menu_btn_info);
        }
    }
}
