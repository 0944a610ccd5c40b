/*
 * One square cell of the guess-who grid. It sizes itself to a third of the screen width minus
 * margins, loads a profile's pool photo and marks liked profiles with an overlay and a match or
 * fail label. When tapped, it posts GoToGuessWhoProfile with its profile. setProfile needs
 * afterViews to have run first, because the photo is resized to mAvatarSize.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.GameProfile;
import com.torrara.android.events.GoToGuessWhoProfile;
import com.torrara.android.events.OttoBus;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.Utils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.view_guesswho_extra_grid_item)
public class GuessWhoExtraGridItem extends RelativeLayout {

    @Bean
    OttoBus bus;

    @ViewById
    ImageView avatar;

    @ViewById
    RelativeLayout container;

    @ViewById
    RelativeLayout overlay;

    @ViewById
    TextView choiceIndicator;

    @DimensionPixelSizeRes
    int guessWhoProfileMargin;

    private Picasso mPicasso;

    private GameProfile mProfile;

    private int mAvatarSize;

    public GuessWhoExtraGridItem(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    @AfterViews
    void afterViews() {
        // Three cells fill the width left after a margin on each side: a 1080 px screen with a 30
        // px margin gives (1080 - 60) / 3 = 340 px.
        mAvatarSize = (Utils.getScreenWidthPx(getContext()) - guessWhoProfileMargin * 2) / 3;
        container.getLayoutParams().height = mAvatarSize;
        container.getLayoutParams().width = mAvatarSize;
        avatar.getLayoutParams().height = mAvatarSize;
        avatar.getLayoutParams().width = mAvatarSize;
        overlay.getLayoutParams().height = mAvatarSize;
        overlay.getLayoutParams().width = mAvatarSize;
    }

    @Click(R.id.container)
    public void onClick(View view) {
        // Before setProfile runs, mProfile is null and the event carries null.
        bus.post(new GoToGuessWhoProfile(mProfile));
    }

    public void setProfile(GameProfile gameProfile) {
        mProfile = gameProfile;

        mPicasso.load(mProfile.getPoolPhotoUrl()).resize(mAvatarSize, mAvatarSize).centerCrop().into(avatar);

        // Liked and matched shows the green match label, and liked alone shows the red fail label;
        // otherwise the overlay and label keep the visibility set by the layout.
        if (gameProfile.isMatch() && gameProfile.isLiked()) {
            overlay.setVisibility(View.VISIBLE);
            choiceIndicator.setVisibility(View.VISIBLE);
            choiceIndicator.setBackgroundResource(R.drawable.bg_green_fully_rounded);
            choiceIndicator.setText(R.string.choice_match_text);
        } else if (gameProfile.isLiked()) {
            overlay.setVisibility(View.VISIBLE);
            choiceIndicator.setVisibility(View.VISIBLE);
            choiceIndicator.setBackgroundResource(R.drawable.bg_red_fully_rounded);
            choiceIndicator.setText(R.string.choice_fail_text);
        }
    }
}
