/*
 * Runs the yes/no rating game. A horizontally paging YesNoRecyclerView shows one profile per page,
 * and the yes and skip buttons, or the recycler view's own callbacks, record each choice through
 * YesNoPresenter and then advance the page. afterInject hands this fragment to the presenter.
 * setGames takes a pool, builds a new adapter, rewinds the list and shows the buttons for the
 * first profile. Each page change resets the buttons and checks whether guess-who is ready; once
 * setGuessWhoAvailable has been called, the next page change posts StartNextGameEvent instead. A
 * like, or a skip at every tenth position, asks for a photo check through the bus when your own
 * profile has no main photo.
 */
package com.torrara.android.app.views;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.YesNoPresenter;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.ProfileLikedEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.events.VipSubscribeCancelledEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.widget.AdsManager;
import com.torrara.android.widget.YesNoRecyclerView;
import com.torrara.android.widget.adapters.YesNoRecyclerAdaper;
import com.torrara.android.widget.manager.YesNoLayoutManager;
import com.torrara.android.widget.popovers.PopoverBecomeVIP;
import com.torrara.android.widget.popovers.PopoverBecomeVIP_;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EFragment(R.layout.fragment_game_yesno)
public class FragmentGameYesNo extends BaseFragment implements YesNoRecyclerView.IYesNoRecycleListener {

    @ViewById
    ImageView yesBtn;
    @ViewById
    ImageView skipBtn;
    @ViewById
    ImageView imageView;
    @ViewById
    LinearLayout actionButtonContainer;
    @ViewById
    YesNoRecyclerView recyclerView;
    @ViewById
    TextView yesNoTitle;
    @ViewById
    ImageView animatableSkipView;
    @ViewById
    AdView adView;
    @DimensionPixelSizeRes
    int gameHorizontalMargin;


    @Bean
    YesNoPresenter mPresenter;
    @Bean
    AdsManager mAdsManager;
    @Bean
    CacheManager mCacheManager;
    /**
     * Set only by setGuessWhoAvailable and cleared by every new pool in setGames. checkGuessWho
     * reads it to choose between leaving this game and asking the presenter again.
     */
    private boolean mGuessWhoAvailable;
    private YesNoRecyclerAdaper mAdapter;

    @AfterInject
    void afterInject() {
        // Runs before any view exists, so the presenter holds this view from the start.
        mPresenter.setFragment(this);
    }

    @AfterViews
    void afterViews() {
        YesNoLayoutManager layoutManager = new YesNoLayoutManager(getActivity());
        // Pages move sideways. onSkip, onPageChanged and onPageChangedBack reach this fragment
        // through the listener set on the next line.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setListener(this);

        recyclerView.setLayoutManager(layoutManager);


        // The buttons stay hidden until setGames fades them in, so no yes or skip can be pressed
        // before a pool exists.
        actionButtonContainer.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The bottom banner is shown only when the display is taller than 1800 pixels; shorter
        // displays hide it.
        if (metrics.heightPixels > 1800) {
            mAdsManager.showBottomAd(adView);
        } else {
            mAdsManager.hideBottomAd(adView);
        }

        mAdsManager.checkAndShowFullAd();
    }

    @UiThread
    public void setGames(GuessYesNoPoolResponse games) {
        // A pool can arrive after the view is destroyed; returning here keeps the method from
        // touching unbound views.
        if (getView() == null) return;
        // Every pool gets a fresh adapter, and resetPositions moves paging back to the start, so
        // nothing from the previous pool is kept.
        mAdapter = new YesNoRecyclerAdaper(
                games,
                getActivity(),
                getActivity()
        );
        recyclerView.setAdapter(mAdapter);
        recyclerView.resetPositions();

        // A new pool makes any earlier guess-who readiness stale, so the flag stays false until
        // setGuessWhoAvailable is called again.
        mGuessWhoAvailable = false;
        AnimationUtils.fadeIn(actionButtonContainer);

        // With an empty pool the buttons still fade in, but their title and backgrounds keep their
        // previous state because there is no profile to label.
        if (games.getCount() > 0) {
            resetButtons(games.getProfile(0));
        }
    }

    /**
     * Restores the idle look for the profile on screen: a title by gender, a blue yes button, a
     * transparent skip button and a hidden skip overlay. A null profile leaves every view
     * unchanged.
     */
    private void resetButtons(Profile profile) {
        if (profile == null) return;
        actionButtonContainer.setVisibility(View.VISIBLE);
        yesNoTitle.setText(profile.isMale() ? R.string.do_you_like_him : R.string.do_you_like_her);
        yesBtn.setBackgroundResource(R.drawable.btn_blue_rounded);
        skipBtn.setBackgroundResource(R.drawable.btn_transparent_rounded);
        ViewHelper.setAlpha(animatableSkipView, 0);
    }

    @Subscribe
    public void onProfileLiked(ProfileLikedEvent event) {
        if (!isVisible()) return;
        if (!mCacheManager.readMyProfile().hasMainPhoto()) {
            checkPhotos();
        } else {
            mPresenter.postYes(recyclerView.getCurrentProfile());
            yesBtn.setBackgroundResource(R.drawable.btn_brand_rounded);
            recyclerView.nextPageDelayed();
        }
    }

    private void checkPhotos() {
        // The new Handler binds to the calling thread's looper, which is the UI thread for these
        // callers. PhotosCheckEvent is therefore posted 100 ms later, not inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bus.post(new PhotosCheckEvent());
            }
        }, 100);
    }

    @Click(R.id.yesBtn)
    void onYesClick(View v) {
        if (!isVisible()) return;
        // The page is marked liked first, even when onProfileLiked then asks for a photo check
        // instead of posting the yes.
        recyclerView.setCurrentLiked();
        onProfileLiked(null);  // mock the event
    }

    @Click(R.id.skipBtn)
    void onSkipClick(View v) {
        // onSkip does not change the page, so the button advances it explicitly after the skip is
        // recorded.
        onSkip(); // mock event
        recyclerView.nextPageDelayed();
    }

    @Override
    public void onSkip() {

        ViewHelper.setAlpha(animatableSkipView, 1);
        // The current profile is read before setCurrentSkipped runs below.
        mPresenter.postSkip(recyclerView.getCurrentProfile());

        // A check happens at positions 0, 10, 20 and so on when there is no main photo. For
        // example, position 13 gives 13 % 10 = 3, so no check is made.
        if (recyclerView.getCurrentPosition() % 10 == 0 && !mCacheManager.readMyProfile().hasMainPhoto()) {
            checkPhotos();
        }

        recyclerView.setCurrentSkipped();
    }

    @Override
    public void onPageChangedBack() {
        // Users without VIP get the become-VIP popover when paging back; VIP users get nothing
        // from this method.
        if (!mCacheManager.readMyProfile().isVip()) {
            PopoverBecomeVIP view = PopoverBecomeVIP_.build(getActivity(), true);

            bus.post(new ShowPopoverEvent(view));
        }
    }

    @Override
    public void onPageChanged() {
        // The buttons follow the new current profile first. Guess-who readiness is then checked,
        // so a ready guess-who game takes over on a page change.
        resetButtons(recyclerView.getCurrentProfile());
        checkGuessWho();
    }

    @Override
    public void checkGuessWho() {
        if (mGuessWhoAvailable) {
            startNextGame();
        } else {
            mPresenter.checkForGuessWhoAvailability();
        }
    }

    @Subscribe
    public void onVipSubscribeCancelled(VipSubscribeCancelledEvent event) {
        // Only cancellations flagged inPager count, and only while this fragment is visible. They
        // move straight to the next profile without the delay.
        if (!isVisible() || !event.inPager) return;

        recyclerView.nextPage();
    }


    public void setGuessWhoAvailable() {
        mGuessWhoAvailable = true;
    }

    @Override
    public void startNextGame() {
        // FragmentGames.onStartNextGame receives this event, hides the game container and asks its
        // presenter for a new game.
        bus.post(new StartNextGameEvent());

    }

}
