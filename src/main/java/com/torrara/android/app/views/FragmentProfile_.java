/*
 * Extends FragmentProfile by supplying its dependencies, binding its layout views by id and
 * attaching click handlers, then calling the parent's afterInject and afterViews hooks. During
 * onCreate, this instance's notifier is made current so that init_ can register the fragment as a
 * view-change listener and fill the injected fields. onCreateView keeps the root view so
 * findViewById can search it, and onViewCreated fires the notifier, which runs onViewChanged to
 * fill the view fields. Methods that touch the UI are re-posted to a main-looper handler, so the
 * parent code always runs on the main thread. A nested builder creates instances with an argument
 * bundle.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.presenters.ProfilePresenter_;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.events.ReportSent;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.widget.AdsManager_;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.adapters.CommonFriendsAdapter_;
import com.torrara.android.widget.adapters.CommonInterestsAdapter_;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentProfile_
    extends FragmentProfile
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment. onCreate makes it the current notifier so the registration in init_
     * attaches here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them. Even a caller already on the main thread gets the work deferred rather than run at
     * once.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, which is restored
        // afterwards so later registrations elsewhere do not land on this fragment. init_ runs
        // before super.onCreate, so the injected fields and afterInject are ready when the
        // parent's onCreate body executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Root view of the fragment, null until onCreateView has run; until then findViewById returns
     * null rather than throwing.
     */
    private View contentView_;

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; fragment_profile is inflated only when it returns
        // null. Passing false for attachToRoot leaves attaching to the fragment machinery.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    /**
     * Must run while onViewChangedNotifier_ is current, or the listener registration would go to
     * another notifier. afterInject is called last so it sees every field set here.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = ProfilePresenter_.getInstance_(getActivity());
        mCacheManager = CacheManager_.getInstance_(getActivity());
        mAdsManager = AdsManager_.getInstance_(getActivity());
        mCommonInterestsAdapter = CommonInterestsAdapter_.getInstance_(getActivity());
        mCommonFriendsAdapter = CommonFriendsAdapter_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent so the view already exists; notifyViewChanged calls onViewChanged
        // with this fragment, whose findViewById searches contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating instances; see FragmentBuilder_.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the current view, and a cast throws
        // ClassCastException if the view has another type. reportBlockDel is kept as a plain View,
        // so its type is not checked.
        smoking = ((TextView) hasViews.findViewById(R.id.smoking));
        languagesLabel = ((TextView) hasViews.findViewById(R.id.languagesLabel));
        purposesRelationship = ((TextView) hasViews.findViewById(R.id.purposesRelationship));
        commonFriendsBlock = ((LinearLayout) hasViews.findViewById(R.id.commonFriendsBlock));
        vipBadge = ((TextView) hasViews.findViewById(R.id.vipBadge));
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        height = ((TextView) hasViews.findViewById(R.id.height));
        aboutWrapper = ((RelativeLayout) hasViews.findViewById(R.id.aboutWrapper));
        instagramPhotosPager = ((ViewPager) hasViews.findViewById(R.id.instagramPhotosPager));
        pagerIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.pagerIndicator));
        instagramPhotosBlock = ((LinearLayout) hasViews.findViewById(R.id.instagramPhotosBlock));
        commonInterestsPhotosExists = ((RelativeLayout) hasViews.findViewById(R.id.commonInterestsPhotosExists));
        zodiacView = ((ImageView) hasViews.findViewById(R.id.zodiacView));
        reportBtn = ((TextView) hasViews.findViewById(R.id.reportBtn));
        heightLabel = ((TextView) hasViews.findViewById(R.id.heightLabel));
        purposesFlirt = ((TextView) hasViews.findViewById(R.id.purposesFlirt));
        purposesFriendship = ((TextView) hasViews.findViewById(R.id.purposesFriendship));
        reportBlockContainer = ((LinearLayout) hasViews.findViewById(R.id.reportBlockContainer));
        instagramPhotosLabel = ((TextView) hasViews.findViewById(R.id.instagramPhotosLabel));
        commonInterestsBlock = ((LinearLayout) hasViews.findViewById(R.id.commonInterestsBlock));
        blockBtn = ((TextView) hasViews.findViewById(R.id.blockBtn));
        commonFriendsPhotos = ((GridView) hasViews.findViewById(R.id.commonFriendsPhotos));
        commonFriendsPhotosExists = ((RelativeLayout) hasViews.findViewById(R.id.commonFriendsPhotosExists));
        about = ((TextView) hasViews.findViewById(R.id.about));
        reportBlockDel = hasViews.findViewById(R.id.reportBlockDel);
        languages = ((TextView) hasViews.findViewById(R.id.languages));
        educationLabel = ((TextView) hasViews.findViewById(R.id.educationLabel));
        religionLabel = ((TextView) hasViews.findViewById(R.id.religionLabel));
        photoPager = ((ViewPager) hasViews.findViewById(R.id.photoPager));
        myMissionWrapper = ((RelativeLayout) hasViews.findViewById(R.id.myMissionWrapper));
        loader = ((LoaderView) hasViews.findViewById(R.id.loader));
        shortInfo = ((TextView) hasViews.findViewById(R.id.shortInfo));
        openChat = ((TextView) hasViews.findViewById(R.id.openChat));
        commonFriendsPhotosNotExists = ((TextView) hasViews.findViewById(R.id.commonFriendsPhotosNotExists));
        nameView = ((TextView) hasViews.findViewById(R.id.nameView));
        religion = ((TextView) hasViews.findViewById(R.id.religion));
        heightInTitle = ((TextView) hasViews.findViewById(R.id.heightInTitle));
        smokingLabel = ((TextView) hasViews.findViewById(R.id.smokingLabel));
        instagramGridview = ((GridView) hasViews.findViewById(R.id.instagramGridview));
        zodiacText = ((TextView) hasViews.findViewById(R.id.zodiacText));
        commonFriendsPhotosCount = ((TextView) hasViews.findViewById(R.id.commonFriendsPhotosCount));
        commonInterestsPhotos = ((GridView) hasViews.findViewById(R.id.commonInterestsPhotos));
        education = ((TextView) hasViews.findViewById(R.id.education));
        commonInterestsPhotosCount = ((TextView) hasViews.findViewById(R.id.commonInterestsPhotosCount));
        aboutTitle = ((TextView) hasViews.findViewById(R.id.aboutTitle));
        {
            // A listener is attached only when the view is found, so a layout without this id
            // leaves the click unhandled instead of crashing. The click is forwarded to the
            // parent's handler.
            View view = hasViews.findViewById(R.id.openChat);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProfile_.this.onChatClick(view);
                    }
                }
                );
            }
        }
        {
            // Same pattern as above: when reportBtn exists, its clicks go to onReportClick in the
            // parent.
            View view = hasViews.findViewById(R.id.reportBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProfile_.this.onReportClick(view);
                    }
                }
                );
            }
        }
        {
            // When blockBtn exists, its clicks go to onBlockClick in the parent.
            View view = hasViews.findViewById(R.id.blockBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentProfile_.this.onBlockClick(view);
                    }
                }
                );
            }
        }
        // Called after all fields and listeners are set, so the parent's afterViews can rely on
        // them.
        afterViews();
    }

    @Override
    @Subscribe
    public void onReportSent(ReportSent event) {
        super.onReportSent(event);
    }

    @Override
    public void toast(final String string) {
        // The message is captured in the runnable and shown later on the main thread. Runnables
        // posted to one handler run in posting order, so successive toasts keep their sequence.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentProfile_.super.toast(string);
            }
        });
    }

    @Override
    public void toastError() {
        // Same deferral as toast: the parent's error toast runs on the main thread after posting.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentProfile_.super.toastError();
            }
        });
    }

    @Override
    public void setProfile(final Profile profile) {
        // The same Profile reference is handed to the parent later on the main thread, so changes
        // made to it before the runnable runs are what the parent sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentProfile_.super.setProfile(profile);
            }
        });
    }

    @Override
    public void onBlockSuccess() {
        // The block outcome from the caller is moved onto the main thread before the parent
        // updates the UI.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentProfile_.super.onBlockSuccess();
            }
        });
    }

    @Override
    public void onBlockFailed() {
        // Failure path of blocking, deferred to the main thread like onBlockSuccess.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentProfile_.super.onBlockFailed();
            }
        });
    }

    /**
     * Collects constructor-free arguments for a new fragment. No setters exist, so the bundle
     * passed on stays empty unless filled elsewhere.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Each call makes a new fragment, but all fragments built by one builder share the same
         * args_ Bundle object.
         */
        public FragmentProfile build() {
            FragmentProfile_ fragment_ = new FragmentProfile_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
