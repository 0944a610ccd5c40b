/*
 * Inflates the popover layout, binds its views and wires the close click. The constructor runs
 * init_, which registers this object on its own notifier and calls afterInject. build then calls
 * onFinishInflate, which inflates the layout once and notifies, so onViewChanged looks up the
 * views and attaches close. Setters that touch views work only after this inflation.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrara.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PopoverBigInstagram_
    extends PopoverBigInstagram
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PopoverBigInstagram_(Context context) {
        super(context);
        init_();
    }

    public static PopoverBigInstagram build(Context context) {
        PopoverBigInstagram_ instance = new PopoverBigInstagram_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.popover_big_instagram, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is swapped in only while registering, then the previous one is
        // restored, so outer views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        username = (TextView) hasViews.findViewById(R.id.username);
        itemsCount = (TextView) hasViews.findViewById(R.id.itemsCount);
        currentItem = (TextView) hasViews.findViewById(R.id.currentItem);
        fuzzyDate = (TextView) hasViews.findViewById(R.id.fuzzyDate);
        instagramPager = (ViewPager) hasViews.findViewById(R.id.instagramPager);
        View view_close = hasViews.findViewById(R.id.close);
        // The close handler is attached only when the layout holds a view with that id.
        if (view_close!= null) {
            view_close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopoverBigInstagram_.this.close(view);
                }
            }
            );
        }
    }

}
