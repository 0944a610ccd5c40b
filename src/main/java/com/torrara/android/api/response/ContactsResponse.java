/*
 * Paged list of chat contacts from the server. startLoadMore both tests and sets mLoading. append
 * clears mLoading, so it must be called when the next page arrives, or every later page stays
 * blocked.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.ChatContact;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ContactsResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("loaded_all")
	public int loadedAll;
	
	public ArrayList<ChatContact> contacts;
	
	private boolean mLoading = false;
	
	public void copyFrom(ContactsResponse other) {
		if (other != null) {
			isError = other.isError;
			isAuthenticated = other.isAuthenticated;
			loadedAll = other.loadedAll;
			contacts = other.contacts;
			mLoading = other.mLoading;
		}
	}
	
	@Override
	public boolean success() {
		return isError < 1;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1;
	}

	public boolean startLoadMore() {
		// Returns false once loadedAll reaches 1 or a load is already running. The flag is set in
		// either case.
		boolean doLoad = loadedAll < 1 && !mLoading;
		mLoading = true;
		return doLoad;
	}
	
	public int getCount() {
		return contacts.size();
	}

	public void append(ContactsResponse r) {
		// Any exception, such as a null list, is swallowed, and mLoading is still cleared
		// afterwards.
		try {
			loadedAll = r.loadedAll;
			if (r.contacts.size() > 0) {
				contacts.addAll(r.contacts);
			}
		} catch (Exception e) {
		}
		mLoading = false;
	}

	public void removeContact(ChatContact contact) {
		// Walks backwards so removals do not skip entries. Every contact with a matching id is
		// removed.
		for (int i = contacts.size() - 1; i >= 0; i--)
			if (contacts.get(i).id.equals(contact.id))
				contacts.remove(i);
	}

}
