/*
 * Deserialized chat thread reply whose message list also backs a chat list adapter. Jackson fills
 * the flags, profile and thread. getMessages filters thread.messages by the type that getType
 * returns. getCount, getViewTypeFor and isMyMessage all index into that filtered list, so their
 * positions refer to filtered rows, not raw entries. prepend merges an older page in at the front
 * and clears mLoading, which canLoadMore checks before allowing another request.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.app.models.ChatThread;
import com.torrara.android.app.models.Profile;
import com.torrara.android.widget.adapters.ChatAdapter;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ChatResponse extends Response {

	@JsonProperty("is_error")
	public int isError;

	@JsonProperty("is_logged")
	public int isAuthenticated;

    @JsonProperty("is_banned")
    public int isBanned;

	@JsonProperty("error_text")
	public String errorText;

	public Profile profile;

    @JsonProperty("thread")
	public ChatThread thread;

	public String uqThreadCookie;
	
	/**
	 * Lives only on the client; canLoadMore refuses to start another load while this is true.
	 */
	public boolean mLoading = false;
	
	public void copyFrom(ChatResponse r) {
		
		isError = r.isError;
		isAuthenticated = r.isAuthenticated;
		isBanned = r.isBanned;
		errorText = r.errorText;
		profile = r.profile;
		thread = r.thread;
		uqThreadCookie = r.uqThreadCookie;
		mLoading = r.mLoading;
		
	}

	@Override
	public boolean success() {
		
		return isError < 1;
		
	}

	@Override
	public boolean isAuthenticated() {

		return isAuthenticated == 1;
		
	}


    public ArrayList<ChatMessage> getMessages() {

        ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();

        // A thread that is not of the normal type keeps only entries whose isMessage is true. For
        // a normal type, every entry is returned. For example, three entries with one real message
        // give the normal type, so all three come back.
        if( !getType().equals(ChatMessage.MESSAGE_FORMAT_NORMAL) ) {
            if ( thread.messages != null ) {
                for(int i = 0; i < thread.messages.size(); i++) {
                    if( thread.messages.get(i).isMessage() )
                        msgList.add(thread.messages.get(i));
                }
            }

        } else {
            msgList.addAll(thread.messages);
        }

        return msgList;

    }

    /**
     * When there is more than one message, any real message makes the type normal. Otherwise the
     * first entry's format decides, and an empty list gives the intro format.
     */
    public synchronized String getType() {

        if( thread.messages.size() > 1 ) {
            for( ChatMessage msg : thread.messages )
                if( msg.isMessage() )
                    return ChatMessage.MESSAGE_FORMAT_NORMAL;

            return thread.messages.size() > 0 ? thread.messages.get(0).format : ChatMessage.MESSAGE_FORMAT_INTRO;

        } else {
            return thread.messages.size() > 0 ? thread.messages.get(0).format : ChatMessage.MESSAGE_FORMAT_INTRO;
        }

    }

    public synchronized String getSentTime() {

        // Reads the time from the first entry, and returns null when the thread is empty.
        return thread.messages.size() > 0 ? thread.messages.get(0).sentAtNumeric() : null;

    }

    public int getViewTypeFor(int position) {

        // getMessages rebuilds the filtered list on every call, so position must be valid in that
        // filtered list.
        if (getMessages().get(position).isMessage()) {
            if (isMyMessage(position)) {
                return ChatAdapter.RowType.MY_MESSAGE.ordinal();
            } else {
                return ChatAdapter.RowType.CONTACT_MESSAGE.ordinal();
            }
        } else {
            return ChatAdapter.RowType.MATCH_MESSAGE.ordinal();
        }

    }

    public boolean isMyMessage(int position) {
        return isMyMessage(position, getMessages());
    }

    public boolean isMyMessage(int position, ArrayList<ChatMessage> collection ) {

        // Returns true when the entry's fromuser differs from profile.getId(). A missing profile,
        // entry or sender gives false.
        return  profile != null && collection.get(position) != null && collection.get(position).fromuser != null ?
                !collection.get(position).fromuser.equals(profile.getId()) : false;

    }

    public String avatarUrlFor(int position) {

        // The result depends only on profile, not on position. Without a profile, a fixed
        // placeholder URL is returned.
        return profile != null ? profile.getMediumPictureUrl() : "http://static.example/img/nophoto_m_1.jpg";

    }

    public void addMessage(ChatMessage msg) {
        thread.messages.add(msg);
    }

    public void removeMessage(ChatMessage msg) {

        thread.messages.remove(msg);

    }

    public void prepend(ChatResponse response) {

        // The other page's messages go in at index 0, and its thread.info replaces ours, which
        // canLoadMore reads next.
        thread.messages.addAll(0, response.thread.messages);
        thread.info = response.thread.info;
        mLoading = false;

    }

    public int getCount() {
        return getMessages().size();
    }

    public boolean canLoadMore() {
        // More can load only when info.showNext is positive and no load is flagged as running.
        return  thread.info.showNext > 0 && !mLoading;
    }

    public boolean isBanned() {
        return isBanned > 0;
    }

    public void prependFirstMessageIfNeeded() {

        if( !getType().equals( ChatMessage.MESSAGE_FORMAT_MATCH ) ) {
            // Non-match threads with fewer than 9 filtered rows get a placeholder with format
            // "100" at index 0.
            if( getCount() < 9 ) {

                ChatMessage placeholder = new ChatMessage();
                placeholder.format = "100";
                thread.messages.add(0, placeholder);

            }
        }

    }
}
