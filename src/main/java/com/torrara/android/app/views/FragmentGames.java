/*
 * Hosts the games screen. It shows a radar loader, asks GamesPresenter for a game, and swaps the
 * yes/no or guess-who child fragment into the container frame when one is delivered. Both children
 * are created once in afterInject and reused for every game. startGameFragment empties the
 * activity back stack, replaces the container and fades it in. A StartNextGameEvent from a child
 * hides the container and requests another game. A visible loader on resume, or when the page
 * becomes visible, also triggers a request. A like made elsewhere waits in the static
 * sLikedFromProfile and is applied on the next resume.
 */
package com.torrara.android.app.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.GamesPresenter;
import com.torrara.android.events.GamesCountChangeEvent;
import com.torrara.android.events.SettingsEvent;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.events.ShowTutorialEvent;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.GuessWhoIntroGrid;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.RadarLoaderView;
import com.torrara.android.widget.popovers.PopoverGameTutorial_;
import com.torrara.android.widget.popovers.PopoverNoMoreGuessWho_;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_games)
public class FragmentGames extends BaseFragment implements RadarLoaderView.IRadarListener {
    /**
     * A non-null value means a like is pending. onResume applies it through
     * setCurrentProfileLiked, which sets it back to null.
     */
    public static Profile sLikedFromProfile;
    @ViewById
    GuessWhoIntroGrid guessWhoIntroGrid;
    @ViewById
    RadarLoaderView radarLoader;
    @ViewById
    LoaderView loader;
    @ViewById
    FrameLayout container;
    @Pref
    Preferences_ mPreferences;
    @Bean
    CacheManager mCacheManager;

    @Bean
    GamesPresenter mPresenter;
    /**
     * True while guess-who is the last game started. startYesNoGame reads it to post the
     * no-more-guess-who popover when switching back.
     */
    boolean mGuessWhoInProgress;
    /**
     * Typed as the concrete subclasses so the same instances are reused across games and their
     * main-thread reposting applies.
     */
    private FragmentGameYesNo_ mYesNoFragment;
    private FragmentGameGuessWho_ mGuessWhoFragment;

    @Override
    public void onResume() {
        super.onResume();
        // A visible loader means no game is on screen, so returning to this fragment requests one.
        if (isLoaderVisible()) {
            mPresenter.startNewGame();
        }
        if (sLikedFromProfile != null) {
            setCurrentProfileLiked();
        }
    }

    @AfterInject
    void afterInject() {
        mPresenter.setFragment(this);
        // Created before any view exists and never recreated, so each later game reuses these two
        // instances.
        mYesNoFragment = new FragmentGameYesNo_();
        mGuessWhoFragment = new FragmentGameGuessWho_();

    }

    @AfterViews
    public void afterViews() {
        radarLoader.setListener(this);
        showRadarLoader();
    }

    private boolean isLoaderVisible() {
        // Either loader being visible counts as waiting for a game.
        return loader.getVisibility() == View.VISIBLE || radarLoader.getVisibility() == View.VISIBLE;
    }

    private void showRadarLoader() {
        // The radar appears only when the plain loader is not already showing, and it is first
        // filled with your own cached profile.
        if (loader.getVisibility() != View.VISIBLE) {
            radarLoader.setData(mCacheManager.readMyProfile());
            radarLoader.show();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Any exception from the base call is dropped, so the game request below can still happen.
        try {
            super.setUserVisibleHint(isVisibleToUser);
        } catch (Exception e) {
            // ignored
        }


        // This can be called before views are bound, while loader is still null; the null check
        // prevents isLoaderVisible from dereferencing it.
        if (isVisibleToUser && loader != null && isLoaderVisible()) {
            mPresenter.startNewGame();
        }
    }

    @Subscribe
    public void onStartNextGame(StartNextGameEvent event) {
        if (!isVisible()) return;
        // The finished game is hidden first; the radar appears only when the event asks for it.
        container.setVisibility(View.GONE);
        if (event.showLoader) {
            showRadarLoader();
        }
        mPresenter.startNewGame();

    }

    @UiThread
    public void startYesNoGame(GuessYesNoPoolResponse yesNoResponse) {
        if (!isVisible()) return;
        // When a guess-who game was running, the no-more-guess-who popover is posted before
        // switching to yes/no.
        if (mGuessWhoInProgress) {
            bus.post(new ShowPopoverEvent(PopoverNoMoreGuessWho_.build(getActivity())));
        }
        startGameFragment(mYesNoFragment);
        onShowTutorial(null);
        // FragmentGameYesNo_ reposts setGames to the main looper, so the pool is applied after
        // this method returns.
        mYesNoFragment.setGames(yesNoResponse);
        mGuessWhoInProgress = false;
    }

    @UiThread
    public void startGuessWhoGame(GuessWhoResponse res) {
        if (!isVisible()) return;
        // The intro grid and the child fragment receive the same response before the swap.
        guessWhoIntroGrid.setGame(res);
        mGuessWhoFragment.setGame(res);
        startGameFragment(mGuessWhoFragment);
        mGuessWhoInProgress = true;

    }

    @Subscribe
    public void onShowTutorial(ShowTutorialEvent event) {
        if (!isVisible()) return;
        if (!mPreferences.tutorialSeen().get() && Utils.hasHoneycomb()) {
            bus.post(new ShowPopoverEvent(PopoverGameTutorial_.build(getActivity(), getActivity())));
        }
    }

    private void startGameFragment(Fragment fragment) {

        // Any early return here leaves the loaders visible and skips consumeCachedGames, so
        // onResume or setUserVisibleHint will request a game again.
        if (!isVisible() || !isResumed()) return;
        radarLoader.hide();
        loader.hide();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry on the activity back stack before
        // the container is replaced.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();

        AnimationUtils.fadeIn(container);
        // Runs only after the swap has been committed.
        mPresenter.consumeCachedGames();

    }

    @UiThread
    public void showToast(String text) {
        // Skips the toast when the fragment is detached, since no context exists then.
        if (isAdded() && getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void showToast(int stringId) {
        // getString can throw when the fragment is detached; that exception is dropped.
        try {
            if (getActivity() != null && isAdded())
                showToast(getString(stringId));
        } catch (Exception e) {
            // ignored
        }
    }


    /**
     * Applies the pending like to both children. Each child's onYesClick returns early unless that
     * child is visible, so only the one on screen acts. Clearing the static afterwards makes the
     * like apply only once.
     */
    public void setCurrentProfileLiked() {
        if (mGuessWhoFragment != null) {
            mGuessWhoFragment.onYesClick(null);
        }
        if (mYesNoFragment != null) {
            mYesNoFragment.onYesClick(null);
        }
        sLikedFromProfile = null;
    }

    @Override
    public void openSettings() {
        bus.post(new SettingsEvent());
    }

    @UiThread
    public void sendNewGamesCount(int count) {
        bus.post(new GamesCountChangeEvent(count));
    }

    @UiThread
    public void setNewGuessWhoCount(int count) {
        // May run before views are bound; the null check skips the update in that case.
        if (guessWhoIntroGrid != null)
            guessWhoIntroGrid.setCount(count);
    }

}
