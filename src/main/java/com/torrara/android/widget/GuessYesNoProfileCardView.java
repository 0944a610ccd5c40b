/*
 * Shows one profile card for a yes/no round, using the guess-who card's layout but backed by a
 * Profile that stores the choice. The scroll listener is on the card's tree observer from attach
 * to detach. Any scroll at or past gameProfileLikeDistance while the profile is not liked posts a
 * ProfileLikedEvent and calls setNotice with LIKE. setNotice records the choice, shows the label
 * and smooth-scrolls to the like offset. populateViews restores a locked profile's like or skip
 * display. The padding helpers inset the card on one side only.
 */
package com.torrara.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.FragmentContacts;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ProfileLikedEvent;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.Utils;
import com.torrara.android.util.ZodiacHelper;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup (R.layout.view_guesswho_profile)
public class GuessYesNoProfileCardView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {

    @ViewById
    ScrollView scrollView;

    @ViewById
    LinearLayout openProfileArea;

    @ViewById
    RelativeLayout container;

    @ViewById
    RelativeLayout profileArea;

    @DimensionPixelSizeRes
    int gameProfileLikeDistance;

    @DimensionPixelSizeRes
    int guessWhoProfileMargin;

    @ViewById
    ImageView zodiacView;

    @ViewById
    ImageView profileImageView;

    @ViewById
    TextView photosCountText;

    @ViewById
    TextView choiceIndicator;

    @ViewById
    TextView ageText;

    @ViewById
    TextView vipBadge;

    @Bean
    OttoBus bus;

    private Picasso mPicasso;
    protected Profile mProfile;

    private int mImageSize;

    public float maxTranslation;
    public boolean locked;
    private boolean isSized;

    public GuessYesNoProfileCardView(Context context, Activity activity) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        mPicasso = PicassoUtils.with(getContext());
        // Unlike the guess-who card, profileArea, not openProfileArea, gets the photo's width.
        mImageSize = Utils.getScreenWidthPx(getContext()) - guessWhoProfileMargin * 2;
        profileImageView.getLayoutParams().height = mImageSize;
        profileImageView.getLayoutParams().width = mImageSize;
        profileArea.getLayoutParams().width = mImageSize;

        if (mProfile != null) {
            populateViews();
        }

        container.setPadding(guessWhoProfileMargin / 8, 0 , guessWhoProfileMargin / 8, 0);
    }

    /**
     * The scroll listener goes on the window's tree while the card is attached, and comes off it
     * when the pager drops the card.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Utils.hasHoneycomb()) {
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal runs on every API level, while adding happens only on Honeycomb and later.
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isSized && Utils.hasHoneycomb()) {
            sizeLayout();
        }

    }

    public void sizeLayout() {
        // Padding values are set, not added, so a repeat call does not stack them. The height is
        // taken from the container as it is laid out at that moment.
        scrollView.getLayoutParams().height = container.getHeight() + gameProfileLikeDistance * 2;

        int paddingLeft = container.getPaddingLeft();
        int paddingRight = container.getPaddingRight();

        container.setPadding(paddingLeft, gameProfileLikeDistance, paddingRight, gameProfileLikeDistance * 2);
        isSized = true;
    }

    @Override
    public void onScrollChanged() {
        // There is no delay here: each scroll event at or past the like offset posts a like while the
        // profile is not liked.
        if (scrollView.getScrollY() >= gameProfileLikeDistance && !mProfile.isLiked()) {
            // The tree observer reports scrolls anywhere in the attached hierarchy; this card's
            // own ScrollView offset decides.
            onScollToLike();
        }
    }

    public void onScollToLike() {
        // Posts at once; setNotice then stores LIKE on the profile through setChoice and scrolls
        // to the like offset.
        bus.post(new ProfileLikedEvent());
        setNotice(Profile.LIKE, false);
    }

    public void setProfile(Profile guessMeProfile) {

        mProfile = guessMeProfile;

        if (profileImageView != null) {

            populateViews();

        }

    }


    public void populateViews() {
        // Unlocked: the label is hidden and the view is at the top. Locked and liked: like label
        // at the like offset. Locked and skipped: skip label at the top. Locked with neither
        // choice: left as it was.
        if (!mProfile.isLocked()) {
            choiceIndicator.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
        } else if (mProfile.isLiked()) {
            setNotice(Profile.LIKE, false);
            // setNotice has already started a smooth scroll; this jumps straight to the same
            // offset.
            scrollView.scrollTo(0, gameProfileLikeDistance);
        } else if (mProfile.isSkip()) {
            setNotice(Profile.SKIP, false);
            scrollView.scrollTo(0, 0);
        }

        vipBadge.setVisibility(mProfile.isVip() ? View.VISIBLE : View.GONE);

        // Loads the profile's large picture URL, where the guess-who card uses the pool photo.
        mPicasso.load(mProfile.getLargePictureUrl()).into(profileImageView);
        ageText.setText(Utils.stringFormat(getContext().getString(R.string.age_text_prefix), mProfile.age));
        photosCountText.setText(getContext().getResources()
                                    .getQuantityString(R.plurals.photos, mProfile.getPhotosCount(), mProfile.getPhotosCount()));

        zodiacView.setImageResource(ZodiacHelper.getZodiacDrawableId(mProfile.getBirthMonthComputerized(), mProfile.getBirthDay()));
    }

    public boolean isChosen() {
        return mProfile.isLiked();
    }

    // type 1 is a like, type 2 a skip
    public void setNotice(int type, boolean translate) {

        // The choice is stored for any type, before the label changes. Values other than SKIP and
        // LIKE still make the label visible with its old text.
        mProfile.setChoice(type);

        if (type == Profile.SKIP) {
            choiceIndicator.setText(R.string.skip);
            choiceIndicator.setBackgroundResource(R.drawable.bg_gray_fully_rounded);
        } else if (type == Profile.LIKE) {
            choiceIndicator.setText(R.string.choice_like_text);
            choiceIndicator.setBackgroundResource(R.drawable.bg_green_fully_rounded);
        }

        choiceIndicator.setVisibility(View.VISIBLE);

        // Only a LIKE notice moves the card, to the like offset.
        if (type == Profile.LIKE) {
            setTranslated();
        }

    }

    protected void setTranslated() {
        scrollView.smoothScrollTo(0, gameProfileLikeDistance);
    }

    @Click(R.id.container)
    public void onProfileClick(View btn) {
        OpenProfileEvent openProfile = new OpenProfileEvent(mProfile);
        openProfile.showGameControls = true;
        bus.post(openProfile);

        // Every tap sets this static flag on FragmentContacts.
        FragmentContacts.sIsDirty = true;
    }

    public void setLeftMargin() {
        // Integer division comes first: a margin of 32 gives 8*3 = 24 px, and 30 gives 7*3 = 21
        // px, not 22.5.
        int leftMargin = guessWhoProfileMargin / 4 * 3;
        // setPadding replaces all four sides, so any right padding from setRightMargin is cleared.
        setPadding(leftMargin, 0, 0, 0);
    }

    public void setRightMargin() {
        int rightMargin = guessWhoProfileMargin / 4 * 3;
        setPadding(0, 0, rightMargin, 0);
    }

    public void resetMargins() {
        setPadding(0, 0, 0, 0);
    }

    public boolean has(Profile profile){
        // Calls equals on the argument, so a null argument throws; a null mProfile is left for
        // equals to decide.
        return profile.equals(mProfile);
    }

}
