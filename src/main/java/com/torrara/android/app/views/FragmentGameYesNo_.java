/*
 * Concrete AndroidAnnotations subclass of FragmentGameYesNo that performs the wiring its
 * annotations describe. onCreate installs a private OnViewChangedNotifier while init_ reads the
 * margin dimension, fetches the bus, presenter, ads manager and cache manager instances and calls
 * afterInject. onCreateView inflates the layout if the parent returns no view. onViewCreated then
 * fires onViewChanged, which binds views, attaches the two click listeners and finally calls
 * afterViews. Parent methods marked @UiThread are overridden to repost through a main-looper
 * Handler, and the @Subscribe handlers are declared again here and delegate to the parent.
 */
package com.torrara.android.app.views;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.GuessYesNoPoolResponse;
import com.torrara.android.app.presenters.YesNoPresenter_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.events.ProfileLikedEvent;
import com.torrara.android.events.VipSubscribeCancelledEvent;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.widget.AdsManager_;
import com.torrara.android.widget.YesNoRecyclerView;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentGameYesNo_
    extends FragmentGameYesNo
    implements HasViews, OnViewChangedListener
{

    /**
     * init_ registers this fragment on it, and onViewCreated later uses it to deliver
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by findViewById; it is null until onCreateView runs.
     */
    private View contentView_;
    /**
     * Tied to the main looper, so posts from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public FragmentGameYesNo_() {
    }

    @Override
    @SuppressWarnings("all")
    public View findViewById(int id) {
        // Before onCreateView, lookups return null instead of throwing, so onViewChanged callers
        // must expect null views.
        if (contentView_ == null) {
            return null;
        }
        return (View) contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in so that the registration inside init_ lands on it. The
        // previous notifier is restored afterwards, leaving any outer registration untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and afterInject finish before the platform onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may already supply a view. Only when it returns null is fragment_game_yesno
        // inflated, and either way the root is kept for findViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_yesno, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs an attached activity, which holds by the time onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        gameHorizontalMargin = resources_.getDimensionPixelSize(R.dimen.gameHorizontalMargin);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = YesNoPresenter_.getInstance_(getActivity());
        mAdsManager = AdsManager_.getInstance_(getActivity());
        mCacheManager = CacheManager_.getInstance_(getActivity());
        // Runs after every bean field is set, so setFragment receives the real presenter.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored contentView_, so the lookups in onViewChanged can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the layout stay null here; only the two click bindings below check for
        // null.
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        yesNoTitle = ((TextView) hasViews.findViewById(R.id.yesNoTitle));
        skipBtn = ((ImageView) hasViews.findViewById(R.id.skipBtn));
        recyclerView = ((YesNoRecyclerView) hasViews.findViewById(R.id.recyclerView));
        imageView = ((ImageView) hasViews.findViewById(R.id.imageView));
        actionButtonContainer = ((LinearLayout) hasViews.findViewById(R.id.actionButtonContainer));
        yesBtn = ((ImageView) hasViews.findViewById(R.id.yesBtn));
        animatableSkipView = ((ImageView) hasViews.findViewById(R.id.animatableSkipView));
        {
            // The listeners call onSkipClick and onYesClick on this instance, passing the clicked
            // view through.
            View view = hasViews.findViewById(R.id.skipBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentGameYesNo_.this.onSkipClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.yesBtn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentGameYesNo_.this.onYesClick(view);
                    }

                }
                );
            }
        }
        // Called last, after every field is bound and both listeners are attached, because
        // afterViews uses recyclerView, actionButtonContainer and adView.
        afterViews();
    }

    @Subscribe
    @Override
    public void onVipSubscribeCancelled(VipSubscribeCancelledEvent event) {
        super.onVipSubscribeCancelled(event);
    }

    @Subscribe
    @Override
    public void onProfileLiked(ProfileLikedEvent event) {
        super.onProfileLiked(event);
    }

    @Override
    public void toastError() {
        // Even when already on the UI thread, the toast runs on a later turn of the main loop, not
        // inline.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGameYesNo_.super.toastError();
            }

        });
    }

    @Override
    public void toast(final String string) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGameYesNo_.super.toast(string);
            }

        });
    }

    @Override
    public void setGames(final GuessYesNoPoolResponse games) {
        // The caller returns before the adapter is replaced. The parent's getView check runs when
        // the post executes, not when setGames is called.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentGameYesNo_.super.setGames(games);
            }

        });
    }

    /**
     * A builder for creating {@link FragmentGameYesNo} instances.
     */
    public static class FragmentBuilder_ {

        /**
         * Empty Bundle given to the fragment as its arguments; nothing in this builder adds to it.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FragmentGameYesNo build() {
            // Always builds this concrete subclass, so the injection and @UiThread overrides above
            // apply.
            FragmentGameYesNo_ fragment_ = new FragmentGameYesNo_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
