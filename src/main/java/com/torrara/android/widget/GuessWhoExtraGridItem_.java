/*
 * Generated subclass that wires GuessWhoExtraGridItem. The constructor injects the margin resource
 * and the bus and runs afterInject, and build() then forces inflation. Inflation notifies this
 * object, whose onViewChanged binds the views, attaches the container click to onClick and calls
 * afterViews last, so sizes are set before any setProfile call.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuessWhoExtraGridItem_
    extends GuessWhoExtraGridItem
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GuessWhoExtraGridItem_(Context context) {
        super(context);
        init_();
    }

    public static GuessWhoExtraGridItem build(Context context) {
        GuessWhoExtraGridItem_ instance = new GuessWhoExtraGridItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when onFinishInflate is called both
        // by build() and by the framework.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_guesswho_extra_grid_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so that registering the listener ties it to this
        // instance, then restores the previous notifier at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        guessWhoProfileMargin = getContext().getResources().getDimensionPixelSize(R.dimen.guessWhoProfileMargin);
        bus = OttoBus_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onViewChanged(HasViews hasViews) {
        choiceIndicator = ((TextView) hasViews.findViewById(R.id.choiceIndicator));
        container = ((RelativeLayout) hasViews.findViewById(R.id.container));
        overlay = ((RelativeLayout) hasViews.findViewById(R.id.overlay));
        avatar = ((ImageView) hasViews.findViewById(R.id.avatar));
        // The click listener is attached only if the layout contains a container view.
        View view_container = hasViews.findViewById(R.id.container);
        if (view_container!= null) {
            view_container.setOnClickListener(new OnClickListener() {


                public void onClick(View view) {
                    GuessWhoExtraGridItem_.this.onClick(view);
                }

            }
            );
        }
        afterViews();
    }

}
