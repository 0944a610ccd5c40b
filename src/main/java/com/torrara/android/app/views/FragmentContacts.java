/*
 * Shows the user's chat contacts in a list backed by a presenter and an adapter, with search,
 * paging, pull-to-refresh, ads and a delete-conversation dialog. The presenter receives this
 * fragment in afterInject and calls back into setContacts, notifyNextPage, hideLoader and the
 * load-more spinner methods, all of which are marked to run on the UI thread. Fetches start on
 * resume, on becoming visible, on pull-to-refresh, and on match or refresh events from the bus.
 * The static sIsDirty flag, shared by every instance, forces a fetch until setContacts clears it.
 */
package com.torrara.android.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.api.response.ContactsResponse;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.app.presenters.ContactsPresenter;
import com.torrara.android.events.NewMatchEvent;
import com.torrara.android.events.RefreshContactListEvent;
import com.torrara.android.events.ShowDeleteConversationDialog;
import com.torrara.android.util.AnimationUtils;
import com.torrara.android.util.NotificationUtil;
import com.torrara.android.widget.AdsManager;
import com.torrara.android.widget.LoadMoreSpinner;
import com.torrara.android.widget.LoaderView;
import com.torrara.android.widget.SmallSpinner;
import com.torrara.android.widget.adapters.ContactsAdapter;
import com.google.android.gms.ads.AdView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EFragment(R.layout.fragment_contacts)
public class FragmentContacts extends BaseFragment implements OnRefreshListener {

    @Bean ContactsPresenter mPresenter;
    @Bean ContactsAdapter mAdapter;
    @Bean AdsManager mAdsManager;
    @ViewById LoaderView loader;
    @ViewById ListView list;
    @ViewById EditText searchInput;
    @ViewById SmallSpinner searchSpinner;
    @ViewById LoadMoreSpinner loadMoreSpinner;
    private Handler mHandler;
    @ViewById PullToRefreshLayout pullToRefresh;
    @ViewById AdView adView;
    @ViewById RelativeLayout clearBtn;
    @ViewById RelativeLayout emptyInboxMessage;
    /**
     * Static, so setting it marks the list stale for every instance. Only setContacts resets it.
     */
    public static boolean sIsDirty;
    /**
     * True while the list shows search results. The scroll listener reads it to suppress paging.
     */
    private Boolean searching = false;
    /**
     * The adapter is always handed this one list, whose contents are replaced in place rather than
     * swapped for a list owned by a caller.
     */
    private ArrayList<ChatContact> mContacts = new ArrayList<ChatContact>();

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows the adapter already holds before any fetch result arrives.
        mAdapter.notifyDataSetChanged();
        if(mAdapter.isEmpty() || sIsDirty){
            mPresenter.fetchContacts();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // isAdded guards the getActivity call. The keyboard is hidden when the fragment stops
            // being visible to the user.
            if(!isVisibleToUser && isAdded()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            // Becoming visible while the list is marked stale triggers a fresh fetch.
            if(isVisibleToUser && sIsDirty){
                mPresenter.fetchContacts();
            }
        } catch (Exception e) {}
    }
    @AfterInject
    void afterInject(){
        // The presenter keeps this fragment for its callbacks, so the link must exist before any
        // fetch is requested.
        mPresenter.setFragment(this);
        // Created here, before views are bound, because onSearchTextChanged uses it as soon as the
        // text watcher is attached.
        mHandler = new Handler(Looper.getMainLooper());
    }
    @AfterViews
    public void afterViews(){
        // Every child of the layout can start a pull, and a completed pull calls onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefresh);
        mAdsManager.showBottomAd(adView);
        mAdsManager.checkAndShowFullAd();
        list.setAdapter(mAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only when the last row is visible, the list is not empty and the results
                // are not from a search. For example, first 10, 5 visible and total 15 gives 10 +
                // 5 = 15, which calls loadMore. This can happen on every scroll callback while the
                // end of the list stays visible.
                if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !searching){
                    mPresenter.loadMore();
                }
            }
        });
        // The full-screen loader appears only when there are no rows yet; later loads keep the
        // existing rows on screen.
        if(mAdapter.isEmpty()){
            loader.show();
        }
    }

    /**
     * count is the number of characters just inserted. Typing or pasting takes the first branch,
     * and an edit that only removes characters takes the second. The clear button follows the text
     * length either way.
     */
    @TextChange(R.id.searchInput) public void onSearchTextChanged(CharSequence text, TextView v, int before, int start, int count){
        if(count > 0){
            // debounce: search only after typing pauses
            mHandler.removeCallbacks(searchRunnable);
            // Each keystroke restarts the 500 ms delay, so typing "abc" quickly runs one search,
            // for "abc".
            mHandler.postDelayed(searchRunnable, 500);
            // The spinner appears at once, and setContacts hides it when results arrive.
            searchSpinner.setVisibility(View.VISIBLE);
        } else if(count == 0){
            // A search still waiting would override the cleared list.
            mHandler.removeCallbacks(searchRunnable);
            mPresenter.clearSearch();
        }
        clearBtn.setVisibility(text.length() > 0? View.VISIBLE : View.GONE);
    }

    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when the delay expires, not when the search was scheduled, so it
            // searches the latest input.
            mPresenter.searchContacts(searchInput.getText().toString());
            // Hidden while the search is in flight. setContacts shows it again if the field still
            // holds text.
            clearBtn.setVisibility(View.INVISIBLE);
        }
    };

    @Click(R.id.clearBtn) public void onClearClick(View v){
        // Emptying a non-empty field also fires the text watcher with a count of 0.
        searchInput.setText("");
        mPresenter.clearSearch();
    }

    @Subscribe public void onMatch(NewMatchEvent event){
        mPresenter.fetchContacts();
    }

    @Subscribe public void onRefreshContactList(RefreshContactListEvent event) {
        mPresenter.fetchContacts();
    }

    @Override
    public void onRefreshStarted(View view) {
        mPresenter.fetchContacts();
    }

    @UiThread public void setContacts(ArrayList<ChatContact> contacts, boolean fromSearch){
        // Fades the list in only when it was empty before this update.
        if(mAdapter.isEmpty())
            AnimationUtils.fadeIn(list);
        searching = fromSearch;
        searchSpinner.setVisibility(View.GONE);
        clearBtn.setVisibility((searchInput.length() > 0)? View.VISIBLE : View.GONE);
        // In FragmentContacts_ hideLoader is itself posted, so from here it runs on a later
        // main-loop turn than the rest of this method.
        hideLoader();
        // Elements are copied into mContacts, so the caller may reuse or change its own list
        // afterward.
        mContacts.clear();
        mContacts.addAll(contacts);
        mAdapter.setContacts(mContacts);
        mAdapter.notifyDataSetChanged();
        pullToRefresh.setRefreshComplete();
        // Search results never toggle the empty-inbox message, so a search with no matches does
        // not show the inbox as empty.
        if(!fromSearch)
            emptyInboxMessage.setVisibility(mAdapter.getCount()==0 ? View.VISIBLE : View.GONE);
        // Until this line runs, each resume or visibility change fetches again.
        sIsDirty = false;
    }
    @UiThread public void hideLoader(){
        loader.hide();
        pullToRefresh.setRefreshComplete();
    }
    @UiThread public void notifyNextPage(ContactsResponse response){
        try {
            // A null response or a null contact list leaves the current rows untouched.
            if(response != null && response.contacts != null) {
                // The whole list is replaced by response.contacts rather than appended to, so the
                // response must carry every row to be shown.
                mContacts.clear();
                mContacts.addAll(response.contacts);
                mAdapter.setContacts(mContacts);
                mAdapter.notifyDataSetChanged();
                // After the new rows are set, the list scrolls 200 pixels down over 600 ms.
                if (list != null)
                    list.smoothScrollBy(200, 600);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe public void onDeleteConversation(final ShowDeleteConversationDialog event){
        // Asks for confirmation first. Only the positive button reaches the presenter, and because
        // the dialog is cancelable, back dismisses it as cancel does.
        AlertDialog.Builder builder = NotificationUtil.getDialogWithConfirmButtons(getActivity(),
                getActivity().getString(R.string.delete_conversation),
                getActivity().getString(R.string.are_you_sure_));

        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mPresenter.deleteConversation(event.contact);
            }
        });
        builder.show();
    }

    /**
     * Marked for the UI thread so the presenter can call these from any thread; FragmentContacts_
     * posts them to the main looper.
     */
    @UiThread public void showLoadMoreLoader(){
        loadMoreSpinner.show();
    }
    @UiThread public void hideLoadMoreLoader(){
        loadMoreSpinner.hide();
    }
}
