/*
 * Loads and pages one chat thread, sends messages and fetches pickup lines for FragmentChat.
 * mResponse holds the current thread and mProfile its partner. fetchThread sets both and must run
 * before loadMore, and setFragment must come before any call. Older pages are merged into a copy
 * that then replaces mResponse, while sent messages are added to mResponse in place.
 */
package com.torrara.android.app.presenters;

import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.api.response.PickupLineResponse;
import com.torrara.android.api.response.SendMessageResponse;
import com.torrara.android.api.response.ValidateMessageResponse;
import com.torrara.android.api.retrofit.RestCallback;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.app.models.Profile;
import com.torrara.android.app.views.FragmentChat;
import com.torrara.android.storage.CacheManager;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.client.Response;

@EBean
public class ChatPresenter extends BasePresenter {

    @Bean
    CacheManager mCache;

    FragmentChat mFragment;
    private ChatResponse mResponse;
    private Profile mProfile;

    public void setFragment(FragmentChat fragmentChat) {
        mFragment = fragmentChat;
    }

    @Background
    public void fetchThread(Profile profile) {
        mProfile = profile;
        mRest.getChatThread(profile.getId(), 0, new RestCallback<ChatResponse>() {
            @Override
            public void success(ChatResponse res, Response response) {
                mResponse = res;

                // The reply is stored in mResponse in all cases. It is not shown when the fragment
                // is detached, the user is banned, or the profile is missing or blocked.
                if (checkSuccess(mResponse) && mFragment.isAdded()) {
                    // Check if user not banned or blocked
                    if (!mResponse.isBanned() && mResponse.profile != null && !mResponse.profile.isBlocked()) {
                        mResponse.prependFirstMessageIfNeeded();
                        mFragment.setThread(mResponse);
                    }
                }
            }
        });
    }

    @Background
    public void loadMore() {
        // Expects fetchThread to have stored a reply already.
        if (!mResponse.canLoadMore()) {
            return;
        }

        mResponse.mLoading = true;
        // The offset passed is mResponse.getCount(), for example 40 when 40 are counted; the first
        // page was requested with 0.
        mRest.getChatThread(mProfile.getId(), mResponse.getCount(), new RestCallback<ChatResponse>() {
            @Override
            public void success(ChatResponse nextRes, Response response) {
                if (checkSuccess(nextRes) && mFragment.isAdded()) {
                    // Older messages are prepended into a fresh copy. The fragment receives the
                    // copy and the new page's count before mResponse switches to it.
                    ChatResponse copy = new ChatResponse();
                    copy.copyFrom(mResponse);
                    copy.prepend(nextRes);

                    mFragment.notifyNewPageAdded(copy, nextRes.getCount());
                    mResponse = copy;
                }
            }
        });
    }

    @Background
    public void sendMessage(Profile profile, String message) {
        if (profile == null) {
            return;
        }
        ChatMessage chatMsg = new ChatMessage();
        chatMsg.text = message;
        chatMsg.fromuser = mCache.readMyProfile().getId();
        chatMsg.touser= profile.getId();
        chatMsg.format = ChatMessage.MESSAGE_FORMAT_NORMAL;
        // The message shows at once, before validation or sending, and nothing here removes it if
        // either step fails.
        appendMessage(chatMsg);

        // Both requests run synchronously on this background thread, and the xcode from validation
        // is passed on to the send.
        ValidateMessageResponse validation = mRest.validateChatMessage(profile.getId(), message);
        if (checkSuccess(validation)) {
            SendMessageResponse res = mRest.sendChatMessage(profile.getId(), message, validation.xcode);
            if (checkSuccess(res) && mFragment.isAdded()) {
                chatMsg.id = res.insertId;
                chatMsg.setSentAt();
            }
            // The thread is redrawn whenever validation passed, even if sending failed, in which
            // case the message keeps no id.
            mFragment.setThread(mResponse);
        }
    }

    public void appendMessage(ChatMessage msg) {
        // Before fetchThread has stored a reply, the message is dropped.
        if (mResponse == null) {
            return;
        }
        mResponse.addMessage(msg);
        mFragment.notifyDataset();
    }

    @Background
    public void fetchPickupLines() {
        PickupLineResponse res = mRest.getPickupLines();
        if (checkSuccess(res)) {
            mFragment.setPickupLines(res.pickupLines);
        }
    }
}
