/*
 * A ChatMyMessageRowView subclass that carries out the wiring its annotations ask for. The
 * constructor injects the cache manager and bus singletons. build then inflates the row layout
 * into the view, after which onViewChanged looks up the four child views by id and fills the
 * fields. A bare constructor call leaves those view fields null until onFinishInflate runs.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.storage.CacheManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatMyMessageRowView_ extends ChatMyMessageRowView implements HasViews, OnViewChangedListener {


    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatMyMessageRowView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The {@code build} static method is used to get instance of the View
     * It also inflates the XML and calls @AfterInject and @AfterViews annotated methods
     */
    public static ChatMyMessageRowView build(Context context) {
        ChatMyMessageRowView_ instance = new ChatMyMessageRowView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once, so a second call to onFinishInflate does not add
        // the layout again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_chat_message_my, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering, so this view listens on its own
        // notifier. The previous notifier is restored afterwards, so any enclosing view being
        // built keeps its own.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mCacheManager = CacheManager_.getInstance_(getContext());
        bus = OttoBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        readAt = (TextView) hasViews.findViewById(R.id.readAt);
        imageView = (ImageView) hasViews.findViewById(R.id.imageView);
        sentAt = (TextView) hasViews.findViewById(R.id.sentAt);
        text = (TextView) hasViews.findViewById(R.id.text);
    }

}
