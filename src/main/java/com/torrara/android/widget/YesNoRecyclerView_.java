/*
 * Concrete form of YesNoRecyclerView. Each constructor reads the two dimension fields from
 * resources, and the build methods construct and then run onFinishInflate. No layout is inflated
 * and init_ registers no view-change listener, so the notifier is only fired once.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.torrara.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YesNoRecyclerView_
    extends YesNoRecyclerView
    implements HasViews
{

    /**
     * Keeps the notifier from firing again if the framework calls onFinishInflate after build has.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public YesNoRecyclerView_(Context context) {
        super(context);
        init_();
    }

    public YesNoRecyclerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public YesNoRecyclerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view made in code gets no inflation callback, so build runs onFinishInflate itself before
     * returning.
     */
    public static YesNoRecyclerView build(Context context) {
        YesNoRecyclerView_ instance = new YesNoRecyclerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier while the fields are set up, then restores the
        // previous one so other views being built are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        guessWhoProfileMargin = resources_.getDimensionPixelSize(R.dimen.guessWhoProfileMargin);
        gameProfileLikeDistance = resources_.getDimensionPixelSize(R.dimen.gameProfileLikeDistance);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Matches the two-argument constructor and follows the same build steps.
     */
    public static YesNoRecyclerView build(Context context, AttributeSet attrs) {
        YesNoRecyclerView_ instance = new YesNoRecyclerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static YesNoRecyclerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        YesNoRecyclerView_ instance = new YesNoRecyclerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
