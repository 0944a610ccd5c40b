/*
 * Adds view binding, bean wiring and main-thread dispatch on top of FragmentSettings. Dependencies
 * are assigned in onCreate before the superclass runs, and the layout is inflated in onCreateView.
 * Once the view exists, onViewCreated looks up every view field and click handler through
 * findViewById, then calls afterViews. Several callbacks are re-posted to the main looper, so they
 * can be called from any thread. Instances come from builder(), which attaches an arguments
 * Bundle.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.presenters.SettingsPresenter_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.widget.AdsManager_;
import com.google.android.gms.ads.AdView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentSettings_
    extends FragmentSettings
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Owned by this fragment; init_ registers the fragment with it, and onViewCreated fires it
     * once the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted below runs on the UI thread whatever
     * thread calls the override.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_, so the registration made
        // there lands on onViewChangedNotifier_. The previous notifier is put back afterwards so
        // other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the preferences, bus, presenter, cache and ads fields are
        // already set when the superclass onCreate and afterInject use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has stored a view, lookups return null instead of throwing; the
        // click wiring in onViewChanged checks for that null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view; the fragment_settings layout is
        // inflated only when it returns null. attachToRoot is false because the fragment manager
        // adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        mPreferences = new Preferences_(getActivity());
        // Registers with whichever notifier onCreate installed, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = SettingsPresenter_.getInstance_(getActivity());
        mCacheManager = CacheManager_.getInstance_(getActivity());
        mAdsManager = AdsManager_.getInstance_(getActivity());
        // Called last so every field assigned above is available inside it.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the HasViews, so the lookups there go
        // through the findViewById override above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentSettings_.FragmentBuilder_ builder() {
        return new FragmentSettings_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id; only the click targets below are
        // null-checked.
        appLanguageSpinner = ((Spinner) hasViews.findViewById(R.id.appLanguageSpinner));
        gameAgeToSpinner = ((Spinner) hasViews.findViewById(R.id.gameAgeToSpinner));
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        socialInstagramCheckbox = ((CheckBox) hasViews.findViewById(R.id.socialInstagramCheckbox));
        locationInfo = ((TextView) hasViews.findViewById(R.id.locationInfo));
        newGamesCB = ((CheckBox) hasViews.findViewById(R.id.newGamesCB));
        gameAgeFromSpinner = ((Spinner) hasViews.findViewById(R.id.gameAgeFromSpinner));
        gameCountrySpinner = ((Spinner) hasViews.findViewById(R.id.gameCountrySpinner));
        gameTownEdit = ((AutoCompleteTextView) hasViews.findViewById(R.id.gameTownEdit));
        socialFbCheckbox = ((CheckBox) hasViews.findViewById(R.id.socialFbCheckbox));
        newMessagesCB = ((CheckBox) hasViews.findViewById(R.id.newMessagesCB));
        socialVkCheckbox = ((CheckBox) hasViews.findViewById(R.id.socialVkCheckbox));
        View view = hasViews.findViewById(R.id.blockAccountBtn);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.onBlockAccountClick(view);
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.logOutBtn);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.onLogOutClick(view);
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.locationInfo);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.onLocationClick(view);
                }

            }
            );
        }
        // Runs after all fields and listeners are bound, so afterViews can use any of them.
        afterViews();
    }

    @Override
    public void toastError() {
        // Posting defers the work to a later main-thread message even when the caller is already
        // on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentSettings_.super.toastError();
            }

        }
        );
    }

    @Override
    public void toast(final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentSettings_.super.toast(message);
            }

        }
        );
    }

    @Override
    public void onLogOutClick(final View v) {
        // The click listener wired above calls this override, so the superclass logout runs in a
        // later main-thread message, not inside the click itself.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentSettings_.super.onLogOutClick(v);
            }

        }
        );
    }

    @Override
    public void setNotifications(final boolean newMessages, final boolean newGames) {
        // Parameters are final so the Runnable can capture them until it runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentSettings_.super.setNotifications(newMessages, newGames);
            }

        }
        );
    }

    @Override
    public void socialLinkError(final String type, final Boolean state, final String errorText) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentSettings_.super.socialLinkError(type, state, errorText);
            }

        }
        );
    }

    /**
     * The constructor is private, so instances come only from FragmentSettings_.builder(); build
     * returns the subclass typed as FragmentSettings.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public FragmentSettings build() {
            FragmentSettings_ fragment_ = new FragmentSettings_();
            // Every build call on one builder hands that same args_ Bundle object to the new
            // fragment.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
