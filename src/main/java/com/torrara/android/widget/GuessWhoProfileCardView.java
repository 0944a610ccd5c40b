/*
 * Shows one profile card in the guess-who game: a square photo, age, photo count, zodiac sign, VIP
 * badge and a choice label. The card sits in a ScrollView that is enlarged on first layout so it
 * can scroll by gameProfileLikeDistance. Scrolling to at least that offset schedules a
 * ProfileLikedEvent on the bus, debounced to 100 ms. setProfile and afterViews both lead to
 * populateViews, whichever finds the other's data already there. setNotice sets the label; for
 * match or like it can also scroll the card to the like offset. Tapping the card posts an
 * OpenProfileEvent with game controls and sets FragmentContacts.sIsDirty.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.GameProfile;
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

@EViewGroup(R.layout.view_guesswho_profile)
public class GuessWhoProfileCardView extends RelativeLayout implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Notice types for setNotice. Any other value leaves the label's text and background as they
     * were but still makes it visible.
     */
    public static final int MATCH = 1;
    public static final int FAIL = 2;
    public static final int SKIP = 3;
    public static final int LIKE = 4;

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

    protected GameProfile mProfile;

    private int mImageSize;

    public float maxTranslation;
    public boolean locked;
    /**
     * Set after the first enlarging pass in onLayout, so later layouts do not repeat it.
     */
    private boolean isSized;

    /**
     * Created in afterViews; likeRunnable is posted to it, so scrolling before the views are bound
     * would find it null.
     */
    private Handler mHandler;

    public GuessWhoProfileCardView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        mHandler = new Handler();

        mPicasso = PicassoUtils.with(getContext());
        // Example: a 1080 px screen with a 32 px margin gives a 1080 - 64 = 1016 px square photo.
        mImageSize = Utils.getScreenWidthPx(getContext()) - guessWhoProfileMargin * 2;
        profileImageView.getLayoutParams().height = mImageSize;
        profileImageView.getLayoutParams().width = mImageSize;
        openProfileArea.getLayoutParams().width = mImageSize;

        if (mProfile != null) {
            populateViews();
        }

        // Side padding is an eighth of the margin, e.g. 32/8 = 4 px; onLayout later keeps these
        // sides and changes only top and bottom.
        container.setPadding(guessWhoProfileMargin / 8, 0, guessWhoProfileMargin / 8, 0);

        // Listener added only on Honeycomb and later. clearListeners is the only code here that
        // removes it.
        if (Utils.hasHoneycomb()) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!isSized && Utils.hasHoneycomb()) {
            // Reads the container height from this first layout, before the new padding. Example:
            // container 1200 px with distance 100 px gives a 1400 px scroll view, 100 px top
            // padding and 200 px bottom padding, leaving room to scroll.
            scrollView.getLayoutParams().height = container.getHeight() + gameProfileLikeDistance * 2;

            int paddingLeft = container.getPaddingLeft();
            int paddingRight = container.getPaddingRight();

            container.setPadding(paddingLeft, gameProfileLikeDistance, paddingRight,
                    gameProfileLikeDistance * 2);
            isSized = true;
        }

    }

    @Override
    public void onScrollChanged() {
        // An offset at or past the like distance counts. mProfile must be set, and
        // locked profiles never post a like.
        if (scrollView.getScrollY() >= gameProfileLikeDistance && !mProfile.isLocked()) {
            onScollToLike();
        }
    }

    public void onScollToLike() {
        // Removing before posting restarts the 100 ms wait, so a burst of scroll events spaced
        // under 100 ms apart yields one like event, 100 ms after the last.
        mHandler.removeCallbacks(likeRunnable);
        mHandler.postDelayed(likeRunnable, 100);
    }

    /**
     * Posts a bare ProfileLikedEvent; the event carries no profile.
     */
    Runnable likeRunnable = new Runnable() {
        public void run() {
            bus.post(new ProfileLikedEvent());
        }

    };

    public void setProfile(GameProfile guessMeProfile) {

        mProfile = guessMeProfile;

        // profileImageView is bound only after inflation; before that, afterViews does the
        // populating once views exist.
        if (profileImageView != null) {

            populateViews();

        }

    }

    public void populateViews() {
        // Unlocked profiles get the label hidden and the scroll reset to the top. Locked ones keep
        // whatever label and offset they already show.
        if (!mProfile.isLocked()) {
            choiceIndicator.setVisibility(View.GONE);
            scrollView.scrollTo(0, 0);
        }

        vipBadge.setVisibility(mProfile.isVip() ? View.VISIBLE : View.GONE);

        // Picasso loads the pool photo asynchronously into the square image view.
        mPicasso.load(mProfile.getPoolPhotoUrl()).into(profileImageView);
        ageText.setText(Utils.stringFormat(getContext().getString(R.string.age_text_prefix),
                mProfile.age));

        photosCountText.setText(getContext().getResources().getQuantityString(R.plurals.photos,
                mProfile.getPhotosCount(), mProfile.getPhotosCount()));

        zodiacView.setImageResource(ZodiacHelper.getZodiacDrawableId(
                mProfile.getBirthMonthComputerized(), mProfile.getBirthDay()));
    }

    /**
     * This and the other profile accessors below dereference mProfile, so they throw until
     * setProfile has been called.
     */
    public boolean isChosen() {
        return mProfile.isLiked();
    }

    public void setNotice(int type, boolean translate) {

       if (type == MATCH) {
            choiceIndicator.setText(R.string.choice_match_text);
            choiceIndicator.setBackgroundResource(R.drawable.bg_green_fully_rounded);
        } else if (type == FAIL) {
            choiceIndicator.setText(R.string.choice_fail_text);
            choiceIndicator.setBackgroundResource(R.drawable.bg_red_fully_rounded);
        } else if (type == SKIP) {
            choiceIndicator.setText(R.string.skip);
            choiceIndicator.setBackgroundResource(R.drawable.bg_gray_fully_rounded);
        } else if (type == LIKE) {
            choiceIndicator.setText(R.string.choice_like_text);
            choiceIndicator.setBackgroundResource(R.drawable.bg_green_fully_rounded);
        }



        choiceIndicator.setVisibility(View.VISIBLE);

        // Only MATCH and LIKE move the card, and only when translate is true.
        if (translate) {
            if (type == MATCH || type == LIKE) {
                setTranslated();
            }
        }

    }

    protected void setTranslated() {
        // The smooth scroll fires the scroll listener. Reaching the like offset then schedules a
        // like event too, unless the profile is locked.
        scrollView.smoothScrollTo(0, gameProfileLikeDistance);
    }

    @Click(R.id.container)
    public void onProfileClick(View btn) {
        OpenProfileEvent openProfile = new OpenProfileEvent(mProfile);
        openProfile.showGameControls = true;
        bus.post(openProfile);

        // Every tap sets this static flag on FragmentContacts, whichever profile is opened.
        FragmentContacts.sIsDirty = true;
    }

    public boolean isMatch() {
        return mProfile.isMatch();
    }

    public boolean isSkip() {
        return mProfile.isSkip();
    }

    public GameProfile getProfile() {
        return mProfile;
    }

    /**
     * Marks the profile liked through setLike; no view changes here.
     */
    public void setChosen() {
        mProfile.setLike();
    }

    /**
     * afterViews registered this card on the ScrollView's tree observer, and this is the only
     * place it comes off.
     */
    public void clearListeners() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

}
