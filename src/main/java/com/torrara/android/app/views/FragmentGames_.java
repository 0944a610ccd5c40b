/*
 * Concrete AndroidAnnotations subclass of FragmentGames that performs the injection and view
 * binding its annotations ask for. onCreate briefly installs its own OnViewChangedNotifier while
 * init_ creates the Preferences_ wrapper, fetches the bus, presenter and cache manager instances
 * and runs afterInject, which also builds both child fragments. onViewCreated triggers
 * onViewChanged, which binds the four views and calls afterViews to show the radar loader. Every
 * parent method marked @UiThread is reposted to the main looper here, so presenter callbacks may
 * arrive from any thread.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessWhoResponse;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.presenters.GamesPresenter_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.events.ShowTutorialEvent;
import com.torrara.android.events.StartNextGameEvent;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.widget.GuessWhoIntroGrid;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.RadarLoaderView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentGames_
    extends FragmentGames
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this fragment on it; onViewCreated later uses it to call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so every repost below runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public FragmentGames_() {
    }

    @Override
    @SuppressWarnings("all")
    public View findViewById(int id) {
        // Returns null until onCreateView has stored a root view.
        if (contentView_ == null) {
            return null;
        }
        return (View) contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only this fragment's own registration goes into its notifier; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_games is inflated only if the parent supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_games, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // A new Preferences_ wrapper is made for each fragment instance before afterInject runs.
        mPreferences = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = GamesPresenter_.getInstance_(getActivity());
        mCacheManager = CacheManager_.getInstance_(getActivity());
        // Runs after every bean field is set, because it passes this fragment to the presenter.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views are bound before afterViews runs, since that method touches radarLoader
        // and, through showRadarLoader, loader and mCacheManager.
        container = ((FrameLayout) hasViews.findViewById(R.id.container));
        guessWhoIntroGrid = ((GuessWhoIntroGrid) hasViews.findViewById(R.id.guessWhoIntroGrid));
        radarLoader = ((RadarLoaderView) hasViews.findViewById(R.id.radarLoader));
        loader = ((LoaderView) hasViews.findViewById(R.id.loader));
        afterViews();
    }

    @Subscribe
    @Override
    public void onStartNextGame(StartNextGameEvent event) {
        super.onStartNextGame(event);
    }

    @Subscribe
    @Override
    public void onShowTutorial(ShowTutorialEvent event) {
        super.onShowTutorial(event);
    }

    @Override
    public void toastError() {
        // Reposted to the main looper even when already on it, so it runs on a later turn.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.toastError();
            }

        });
    }

    @Override
    public void toast(final String string) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.toast(string);
            }

        });
    }

    @Override
    public void showToast(final int stringId) {
        // The parent's showToast(int) calls showToast(String), which this class also reposts, so a
        // toast by id appears two main-loop turns later.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.showToast(stringId);
            }

        });
    }

    @Override
    public void setNewGuessWhoCount(final int count) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.setNewGuessWhoCount(count);
            }

        });
    }

    @Override
    public void startYesNoGame(final GuessYesNoPoolResponse yesNoResponse) {
        // The parent's isVisible check runs when the post executes, not when the presenter calls
        // this method.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.startYesNoGame(yesNoResponse);
            }

        });
    }

    @Override
    public void showToast(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.showToast(text);
            }

        });
    }

    @Override
    public void sendNewGamesCount(final int count) {
        // The GamesCountChangeEvent is posted to the bus from the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.sendNewGamesCount(count);
            }

        });
    }

    @Override
    public void startGuessWhoGame(final GuessWhoResponse res) {
        // The intro grid and the child fragment are updated on the main thread when the post runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGames_.super.startGuessWhoGame(res);
            }

        });
    }

    /**
     * A builder for creating {@link FragmentGames} instances.
     */
    public static class FragmentBuilder_ {

        /**
         * Empty Bundle set as the fragment's arguments; nothing in this builder fills it.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FragmentGames build() {
            // Always builds this concrete subclass, so the injection, view binding and main-thread
            // reposting above apply.
            FragmentGames_ fragment_ = new FragmentGames_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
