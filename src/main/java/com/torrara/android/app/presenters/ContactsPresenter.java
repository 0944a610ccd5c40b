/*
 * Loads, pages, searches and deletes chat contacts for FragmentContacts. mResponse holds the full
 * list that fetchContacts loads and loadMore grows. Search results go to the fragment without
 * replacing mResponse, so clearSearch can restore the full list. setFragment must come first.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.ContactsResponse;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.app.views.FragmentContacts;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class ContactsPresenter extends BasePresenter {

    FragmentContacts mFragment;
    private ContactsResponse mResponse;

    public void setFragment(FragmentContacts fragmentContacts) {
        mFragment = fragmentContacts;
    }

    @Background
    public void fetchContacts() {
        // A null query asks for the plain list; searchContacts makes the same call with text.
        mResponse = mRest.getContacts(null);

        if (checkSuccess(mResponse) && mFragment.isAdded()) {
            mFragment.setContacts(mResponse.contacts, false);
        } else {
            // The loader is hidden on a failed reply, and also when the reply succeeds but the
            // fragment is detached.
            mFragment.hideLoader();
        }
    }

    @Background
    public void loadMore() {
        try {
            // When startLoadMore returns false, the call ends before the load-more spinner
            // appears.
            if (mResponse == null || !mResponse.startLoadMore()) {
                return;
            }

            mFragment.showLoadMoreLoader();
            if (mResponse != null) {
                // The offset is the current count, so with 20 contacts the next page starts at 20.
                // The page is appended to a copy that then replaces mResponse.
                ContactsResponse nextRes = mRest.getContacts(mResponse.getCount());
                if (checkSuccess(nextRes) && mFragment.isAdded()) {
                    ContactsResponse copy = new ContactsResponse();
                    copy.copyFrom(mResponse);
                    copy.append(nextRes);

                    mFragment.notifyNextPage(copy);
                    mResponse = copy;
                }
            }

            mFragment.hideLoadMoreLoader();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearSearch() {
        if (mFragment != null && mFragment.isAdded() && mResponse != null) {
            mFragment.setContacts(mResponse.contacts, false);
        }
    }

    @Background
    public void searchContacts(String query) {
        ContactsResponse searchRes = mRest.getContacts(query);
        if (checkSuccess(searchRes) && mFragment.isAdded() && mFragment != null) {
            if (searchRes != null && searchRes.contacts != null) {
                mFragment.setContacts(searchRes.contacts, true);
            }
        }
    }

    @Background
    public void deleteConversation(ChatContact activeContact) {
        if (mResponse == null || activeContact == null) {
            return;
        }

        // The contact leaves the local list before the server delete. The list is then redrawn,
        // whatever the delete returns.
        mResponse.removeContact(activeContact);
        mRest.deleteConversation(activeContact.id);
        if (mFragment != null && mResponse != null && mResponse.contacts != null) {
            mFragment.setContacts(mResponse.contacts, false);
        }
    }
}
