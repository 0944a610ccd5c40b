/*
 * Wires a chat fragment to its layout, its injected beans and the UI thread. onCreate installs a
 * per-instance view-change notifier, injects the bus, presenter, adapter and ads manager, and
 * calls afterInject, all before the superclass onCreate runs. onCreateView keeps the superclass
 * view or inflates fragment_chat. onViewCreated then fires the notifier, so onViewChanged binds
 * the view fields, attaches the avatar and send click handlers and calls afterViews. Several
 * view-update methods are re-routed through a main-looper Handler, and a builder creates instances
 * that carry an empty argument Bundle.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.app.presenters.ChatPresenter_;
import com.torrara.android.events.ComplimentSendEvent;
import com.torrara.android.events.OfferPickupLinesEvent;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.widget.AdsManager_;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.adapters.ChatAdapter_;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentChat_
    extends FragmentChat
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_. It is notified from onViewCreated, and that
     * notification is what triggers view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so each posted update runs on the UI thread whatever thread called
     * the overridden method.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only for the span of init_ and super.onCreate, so the
        // registration in init_ lands on this instance's notifier. Restoring the previous notifier
        // afterward confines the swap to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and afterInject run before super.onCreate, so the bus, presenter, adapter and
        // ads manager are already set when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Until onCreateView has produced a view tree, lookups return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null superclass view means none was supplied, so the layout is inflated with
        // attachToRoot false and the container adds it later.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = ChatPresenter_.getInstance_(getActivity());
        mAdapter = ChatAdapter_.getInstance_(getActivity());
        mAdsManager = AdsManager_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only once the view exists, so the findViewById calls in onViewChanged resolve
        // against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Fields are assigned even when a lookup returns null. Click listeners are attached only
        // to views that exist, and afterViews runs last so it sees every bound field.
        avatarView = ((ImageView) hasViews.findViewById(R.id.avatarView));
        loader = ((LoaderView) hasViews.findViewById(R.id.loader));
        introText = ((TextView) hasViews.findViewById(R.id.introText));
        list = ((ListView) hasViews.findViewById(R.id.list));
        messageEdit = ((EditText) hasViews.findViewById(R.id.messageEdit));
        timeText = ((TextView) hasViews.findViewById(R.id.timeText));
        introArea = ((RelativeLayout) hasViews.findViewById(R.id.introArea));
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        {
            View view = hasViews.findViewById(R.id.avatarView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAvatarClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.sendBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSendClick(view);
                    }
                });
            }
        }
        afterViews();
    }

    @Override
    @Subscribe
    public void onCompliment(ComplimentSendEvent event) {
        super.onCompliment(event);
    }

    @Override
    @Subscribe
    public void onPickupLineShake(OfferPickupLinesEvent event) {
        super.onPickupLineShake(event);
    }

    @Override
    public void toast(final String string) {
        // Posting defers the toast to a later main-loop turn even when the call is already on the
        // UI thread, so background callers can use it directly.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.toast(string);
            }

        }
        );
    }

    @Override
    public void toastError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.toastError();
            }

        }
        );
    }

    @Override
    public void setPickupLines(final ArrayList<String> pickupLines) {
        // The list reference is captured, not copied, so changes the caller makes before the post
        // runs are what the superclass sees.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.setPickupLines(pickupLines);
            }

        }
        );
    }

    @Override
    public void notifyDataset() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.notifyDataset();
            }

        }
        );
    }

    @Override
    public void notifyNewPageAdded(final ChatResponse response, final int offset) {
        // The response and offset are captured as final values. Posts without delay on one handler
        // run in the order they were made, so this page is applied in sequence with the other
        // posted updates.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.notifyNewPageAdded(response, offset);
            }

        }
        );
    }

    @Override
    public void setThread(final ChatResponse response) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentChat_.super.setThread(response);
            }

        }
        );
    }

    /**
     * Builds instances with an empty argument Bundle. The constructor is private, so builder() is
     * the only way in, and build returns the concrete subclass typed as FragmentChat.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public FragmentChat build() {
            FragmentChat_ fragment_ = new FragmentChat_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
