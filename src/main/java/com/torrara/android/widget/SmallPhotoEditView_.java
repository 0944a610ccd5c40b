/*
 * Concrete form of SmallPhotoEditView for code or XML to create. The constructor reads the margin
 * dimension and registers this view for view binding. Either build or the framework then calls
 * onFinishInflate, which inflates the tile layout into this view. It then fires the notifier,
 * whose onViewChanged callback looks up plus and image.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.torrara.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmallPhotoEditView_
        extends SmallPhotoEditView
        implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SmallPhotoEditView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Runs onFinishInflate by hand because a view created in code gets no inflation callback, so
     * the returned tile already has plus and image bound.
     */
    public static SmallPhotoEditView build(Context context) {
        SmallPhotoEditView_ instance = new SmallPhotoEditView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_small_photo_editview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current so the next line registers with it, then restores
        // the previous one so another view being built at the same time keeps its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        smallPhotoMargin = getContext().getResources().getDimensionPixelSize(R.dimen.smallPhotoMargin);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        plus = ((ImageView) hasViews.findViewById(R.id.plus));
        image = ((ImageView) hasViews.findViewById(R.id.image));
    }

}
