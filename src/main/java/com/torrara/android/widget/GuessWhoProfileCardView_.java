/*
 * Wires GuessWhoProfileCardView. The constructor reads the two dimension resources in pixels and
 * gets the bus. onFinishInflate inflates the profile layout into this view once, binds every view
 * field, attaches the container click and calls afterViews. build creates an instance and triggers
 * that inflation itself, for cards made in code. No afterInject step runs here, so Picasso and the
 * handler are set up in afterViews instead.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuessWhoProfileCardView_
        extends GuessWhoProfileCardView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate only once, whether build or the framework calls it first.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuessWhoProfileCardView_(Context context) {
        super(context);
        init_();
    }

    public static GuessWhoProfileCardView build(Context context) {
        GuessWhoProfileCardView_ instance = new GuessWhoProfileCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guesswho_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is made current while registering, then the previous one is
        // restored, so other views under construction are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        // getDimensionPixelSize converts both dimensions to whole pixels, so later arithmetic such
        // as the margin divided by 8 works on ints.
        gameProfileLikeDistance = resources_.getDimensionPixelSize(R.dimen.gameProfileLikeDistance);
        guessWhoProfileMargin = resources_.getDimensionPixelSize(R.dimen.guessWhoProfileMargin);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is bound before afterViews runs; afterViews and populateViews read them
        // without null checks.
        openProfileArea = ((LinearLayout) hasViews.findViewById(R.id.openProfileArea));
        choiceIndicator = ((TextView) hasViews.findViewById(R.id.choiceIndicator));
        vipBadge = ((TextView) hasViews.findViewById(R.id.vipBadge));
        ageText = ((TextView) hasViews.findViewById(R.id.ageText));
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        profileImageView = ((ImageView) hasViews.findViewById(R.id.profileImageView));
        photosCountText = ((TextView) hasViews.findViewById(R.id.photosCountText));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        zodiacView = ((ImageView) hasViews.findViewById(R.id.zodiacView));
        profileArea = ((RelativeLayout) hasViews.findViewById(R.id.profileArea));
        // The container is looked up a second time just to attach the tap handler that calls
        // onProfileClick.
        View view_container = hasViews.findViewById(R.id.container);
        if (view_container != null) {
            view_container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProfileClick(view);
                }
            });
        }
        // Called last, because afterViews sizes the bound views and may call populateViews.
        afterViews();
    }
}
