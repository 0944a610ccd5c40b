/*
 * Subclass of GuessYesNoProfileCardView that fills in its resources, bus and child view fields and
 * hooks up the container click. The constructor runs init_, which loads two dimension sizes and
 * the bus while this object's notifier is installed as the current one, so the listener
 * registration lands on it. build() then calls onFinishInflate, which inflates the layout into
 * this view and fires the notifier, which calls onViewChanged to look up the child views, wire the
 * click and call afterViews. This class sets the view fields only from onViewChanged, so an
 * instance made with the constructor alone has none of them until onFinishInflate runs.
 */
package com.torrara.android.widget;

import android.app.Activity;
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

public final class GuessYesNoProfileCardView_
    extends GuessYesNoProfileCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * onFinishInflate can be called by build() and again by the framework, so this flag keeps
     * inflation and notification to once per instance while super.onFinishInflate still runs on
     * every call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuessYesNoProfileCardView_(Context context, Activity parent) {
        super(context, parent);
        init_();
    }

    public static GuessYesNoProfileCardView build(Context context, Activity parent) {
        GuessYesNoProfileCardView_ instance = new GuessYesNoProfileCardView_(context, parent);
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
        // replaceNotifier returns the notifier that was current before, and it is put back at the
        // end of init_, so only this view's registration goes to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        guessWhoProfileMargin = resources_.getDimensionPixelSize(R.dimen.guessWhoProfileMargin);
        gameProfileLikeDistance = resources_.getDimensionPixelSize(R.dimen.gameProfileLikeDistance);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        profileArea = ((RelativeLayout) hasViews.findViewById(R.id.profileArea));
        profileImageView = ((ImageView) hasViews.findViewById(R.id.profileImageView));
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        choiceIndicator = ((TextView) hasViews.findViewById(R.id.choiceIndicator));
        ageText = ((TextView) hasViews.findViewById(R.id.ageText));
        photosCountText = ((TextView) hasViews.findViewById(R.id.photosCountText));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        openProfileArea = ((LinearLayout) hasViews.findViewById(R.id.openProfileArea));
        zodiacView = ((ImageView) hasViews.findViewById(R.id.zodiacView));
        vipBadge = ((TextView) hasViews.findViewById(R.id.vipBadge));
        // The container is looked up again as a plain View, and a layout without that id simply
        // gets no click listener.
        View view_container = hasViews.findViewById(R.id.container);
        if (view_container!= null) {
            view_container.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    GuessYesNoProfileCardView_.this.onProfileClick(view);
                }

            }
            );
        }
        
        // afterViews runs last, after every field and the click listener are set, so it can rely
        // on them.
        afterViews();
    }

}
