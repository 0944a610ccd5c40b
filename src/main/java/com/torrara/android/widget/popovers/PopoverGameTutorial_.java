/*
 * Subclass of PopoverGameTutorial that performs its binding by hand. The constructor injects the
 * preferences and registers for view changes. build then triggers inflation of the tutorial
 * layout, which finds the badge, title and flingListener views, wires the continue button to
 * onContinueClick and finally calls afterViews. Instances should be created through build so that
 * inflation happens.
 */
package com.torrara.android.widget.popovers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.storage.Preferences_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopoverGameTutorial_ extends PopoverGameTutorial
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopoverGameTutorial_(Context context, Activity activity) {
        super(context, activity);
        init_();
    }

    public static PopoverGameTutorial build(Context context, Activity activity) {
        PopoverGameTutorial_ instance = new PopoverGameTutorial_(context, activity);
        // The view is made in code rather than from XML, so the framework never calls
        // onFinishInflate; build calls it to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.popover_guesswho_tutorial, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in while registering, then restores the previous one, so
        // the registration lands here and any enclosing build keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mPreferences = new Preferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        badge = (ImageView) hasViews.findViewById(R.id.badge);
        title = (TextView) hasViews.findViewById(R.id.title);
        flingListener = (ScrollView) hasViews.findViewById(R.id.flingListener);
        View continueBtnView = hasViews.findViewById(R.id.continueBtn);
        if (continueBtnView != null) {
            continueBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopoverGameTutorial_.this.onContinueClick(view);
                }
            });
        }
        // Runs last, after every field that afterViews touches has been set.
        afterViews();
    }
}
