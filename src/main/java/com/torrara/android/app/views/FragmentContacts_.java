/*
 * Binds the contacts fragment to its layout, its injected beans and the UI thread. onCreate
 * temporarily installs this instance's view-change notifier while it injects the bus, presenter,
 * adapter and ads manager and calls afterInject, all before the superclass onCreate. onCreateView
 * keeps the superclass view or inflates fragment_contacts. onViewCreated fires the notifier, so
 * onViewChanged binds the fields, attaches the clear-button click and the search text watcher,
 * then calls afterViews. Bus handlers are redeclared for subscription, presenter callbacks are
 * posted to a main-looper Handler, and a builder produces instances with an empty argument Bundle.
 */
package com.torrara.android.app.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.ContactsResponse;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.app.presenters.ContactsPresenter_;
import com.torrara.android.events.NewMatchEvent;
import com.torrara.android.events.OttoBus_;
import com.torrara.android.events.RefreshContactListEvent;
import com.torrara.android.events.ShowDeleteConversationDialog;
import com.torrara.android.widget.AdsManager_;
import com.torrara.android.widget.LoadMoreSpinner;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.SmallSpinner;
import com.torrara.android.widget.adapters.ContactsAdapter_;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class FragmentContacts_
    extends FragmentContacts
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Every overridden callback below posts through this handler, so those callbacks run on the UI
     * thread in the order they were posted.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ attaches to this notifier only while it is current. Restoring
        // the previous notifier confines the swap to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // afterInject runs inside init_, so mHandler and the presenter's link to this fragment
        // exist before any view or text watcher is bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null until onCreateView has run.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_contacts without attaching it when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        mPresenter = ContactsPresenter_.getInstance_(getActivity());
        mAdapter = ContactsAdapter_.getInstance_(getActivity());
        mAdsManager = AdsManager_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, so lookups resolve against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Fields are assigned even if a lookup returns null. Listeners are added only to views
        // that exist, and afterViews runs after all bindings.
        searchSpinner = ((SmallSpinner) hasViews.findViewById(R.id.searchSpinner));
        emptyInboxMessage = ((RelativeLayout) hasViews.findViewById(R.id.emptyInboxMessage));
        pullToRefresh = ((PullToRefreshLayout) hasViews.findViewById(R.id.pullToRefresh));
        list = ((ListView) hasViews.findViewById(R.id.list));
        searchInput = ((EditText) hasViews.findViewById(R.id.searchInput));
        loadMoreSpinner = ((LoadMoreSpinner) hasViews.findViewById(R.id.loadMoreSpinner));
        clearBtn = ((RelativeLayout) hasViews.findViewById(R.id.clearBtn));
        adView = ((AdView) hasViews.findViewById(R.id.adView));
        loader = ((LoaderView) hasViews.findViewById(R.id.loader));
        {
            View view = hasViews.findViewById(R.id.clearBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClearClick(view);
                    }
                });
            }
        }
        {
            // The watcher is attached here, so text set on the field before this point never
            // reaches onSearchTextChanged.
            final TextView view = ((TextView) hasViews.findViewById(R.id.searchInput));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // TextWatcher supplies start before before, and they are reordered here to
                        // match onSearchTextChanged. The last argument is the inserted-character
                        // count that picks the debounce or clear branch.
                        onSearchTextChanged(s, view, before, start, count);
                    }

                });
            }
        }
        afterViews();
    }

    @Override
    @Subscribe
    public void onDeleteConversation(ShowDeleteConversationDialog event) {
        super.onDeleteConversation(event);
    }

    @Override
    @Subscribe
    public void onRefreshContactList(RefreshContactListEvent event) {
        super.onRefreshContactList(event);
    }

    @Override
    @Subscribe
    public void onMatch(NewMatchEvent event) {
        super.onMatch(event);
    }

    @Override
    public void toast(final String string) {
        // Deferred to the main looper even when the call is already on the UI thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.toast(string);
            }

        }
        );
    }

    @Override
    public void toastError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.toastError();
            }

        }
        );
    }

    @Override
    public void notifyNextPage(final ContactsResponse response) {
        // The response is captured as is, and its null checks happen inside the superclass method
        // once the post runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.notifyNextPage(response);
            }

        }
        );
    }

    @Override
    public void hideLoader() {
        // The superclass setContacts also calls this, so that call queues a second post behind the
        // one currently running.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.hideLoader();
            }

        }
        );
    }

    @Override
    public void hideLoadMoreLoader() {
        // The show and hide spinner calls both post, so a hide posted after a show is applied
        // after it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.hideLoadMoreLoader();
            }

        }
        );
    }

    /**
     * The caller's list reference is captured. Its elements are copied into mContacts only when
     * the post runs on the main thread.
     */
    @Override
    public void setContacts(final ArrayList<ChatContact> contacts, final boolean fromSearch) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.setContacts(contacts, fromSearch);
            }

        }
        );
    }

    @Override
    public void showLoadMoreLoader() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                FragmentContacts_.super.showLoadMoreLoader();
            }

        }
        );
    }

    /**
     * Creates instances with an empty argument Bundle. builder() is the only way to obtain a
     * builder, and build returns the concrete subclass typed as FragmentContacts.
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public FragmentContacts build() {
            FragmentContacts_ fragment_ = new FragmentContacts_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
