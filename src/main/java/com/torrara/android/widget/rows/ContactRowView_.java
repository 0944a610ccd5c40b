/*
 * A ContactRowView subclass that supplies the bus instance, inflates the contact row layout and
 * binds the child views by id, including the avatar click handler. build creates the row and calls
 * onFinishInflate itself. bind needs that to have happened first, because it writes to the child
 * view fields.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactRowView_ extends ContactRowView implements HasViews, OnViewChangedListener {


    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactRowView_(Context context) {
        // The parent constructor has already registered the row's click and long-click listeners.
        // init_ then fills in the bus those handlers post to.
        super(context);
        init_();
    }

    /**
     * The {@code build} static method is used to get instance of the View
     * It also inflates the XML and calls @AfterInject and @AfterViews annotated methods
     */
    public static ContactRowView build(Context context) {
        ContactRowView_ instance = new ContactRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so the layout is added to the row only once, however often onFinishInflate runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_contact, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this view's own notifier by swapping it in temporarily. The
        // previous notifier is put back, so views built around this one are unaffected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        unreadTicker = (TextView) hasViews.findViewById(R.id.unreadTicker);
        usernameView = (TextView) hasViews.findViewById(R.id.usernameView);
        infoView = (TextView) hasViews.findViewById(R.id.infoView);
        accountDisabledIndicator = hasViews.findViewById(R.id.accountDisabledIndicator);
        onlineIndicator = hasViews.findViewById(R.id.onlineIndicator);
        vipIndicator = hasViews.findViewById(R.id.vipIndicator);
        imageView = (ImageView) hasViews.findViewById(R.id.imageView);
        // The avatar click is wired here. If the layout has no view with that id, no avatar
        // handler is set and only row taps open the profile.
        View view = hasViews.findViewById(R.id.imageView);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactRowView_.this.onAvatarClick(view);
                }
            }
            );
        }
    }

}
