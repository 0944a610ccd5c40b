/*
 * Feeds a list view with the messages of one ChatResponse, choosing among three row views for each
 * position. setMessages stores the response and asks the list to redraw. getCount and getItem read
 * the response's message list, and getItemViewType asks the response which row kind a position
 * needs. getView builds or reuses the matching row, binds the message, marks delivery status on
 * the last row, loads a rounded avatar through Picasso and hands the row the chat's profile.
 * afterInject must run before any getView call, because it creates the Picasso handle and the
 * avatar size.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrara.android.R;
import com.torrara.android.api.response.ChatResponse;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.widget.rows.BaseChatRow;
import com.torrara.android.widget.rows.ChatContactMessageRowView;
import com.torrara.android.widget.rows.ChatContactMessageRowView_;
import com.torrara.android.widget.rows.ChatMyMessageRowView;
import com.torrara.android.widget.rows.ChatMyMessageRowView_;
import com.torrara.android.widget.rows.FirstMessageRowView;
import com.torrara.android.widget.rows.FirstMessageRowView_;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ChatAdapter extends BaseAdapter {
    @RootContext
    Context mContext;
    @Bean
    CacheManager mCache;

    private ChatResponse mChat;

    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;


    /**
     * The avatar size is three times the user_avatar_size dimension. For a 40 px dimension that
     * gives 120 px, and the rounding transformation gets 60 as its first argument. getView uses
     * the same size for both width and height.
     */
    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);

        mAvatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 3;
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
    }

    /**
     * Replaces the whole chat rather than adding to it. Passing null makes getCount return 0,
     * which empties the list.
     */
    public void setMessages(ChatResponse chatResponse) {
        try {
            mChat = chatResponse;
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        return mChat != null ? mChat.getMessages().size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return mChat != null ? mChat.getMessages().get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // The count comes from the RowType enum, so it is three. Android requires every value from
        // getItemViewType to lie between 0 and 2 for views to be recycled by type.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getCount, this reads mChat with no null check. The list only asks for positions
        // below getCount, and getCount is zero while mChat is null.
        return mChat.getViewTypeFor(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseChatRow baseChatRow = null;
        // Row kinds are matched against RowType ordinals, so the values from getViewTypeFor must
        // follow the enum's order. Any other value falls back to a contact row.
        if (getItemViewType(position) == RowType.CONTACT_MESSAGE.ordinal()) {
            baseChatRow = getContactMessageRow(convertView);
        } else if (getItemViewType(position) == RowType.MY_MESSAGE.ordinal()) {
            baseChatRow = getMyMessageRow(convertView);
        } else if (getItemViewType(position) == RowType.MATCH_MESSAGE.ordinal()) {
            baseChatRow = getFirstMessageRow(convertView);
        } else {
            baseChatRow = getContactMessageRow(convertView);
        }

        baseChatRow.bind(getItem(position));

        // Only the last message in the chat shows its delivery status
        if(getItemViewType(position) == RowType.MY_MESSAGE.ordinal() && position == getCount() - 1) {
            ((ChatMyMessageRowView)baseChatRow).showSentAndRead();
        } else if(getItemViewType(position) == RowType.CONTACT_MESSAGE.ordinal() && position == getCount() - 1){
            ((ChatContactMessageRowView)baseChatRow).showSent();
        }

        String url;
        // The user's own messages take the avatar from the cached profile of the current user.
        // Other messages use the chat's avatar for that position.
        if (mChat.isMyMessage(position)) {
            url = mCache.readMyProfile().getMediumPictureUrl();
        } else {
            url = mChat.avatarUrlFor(position);
        }

        mPicasso.load(url)
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(baseChatRow.getImageView());

        // Every row gets the same chat profile, whoever sent the message.
        baseChatRow.setProfile(mChat.profile);

        return baseChatRow.getView();
    }

    private BaseChatRow getMyMessageRow(View convertView) {
        ChatMyMessageRowView chatMyMessageRowView = null;
        // A recycled view is reused only when it is already this row class. Otherwise a new row is
        // built from the current context.
        if (convertView instanceof ChatMyMessageRowView) {
            chatMyMessageRowView = (ChatMyMessageRowView) convertView;
        } else {
            chatMyMessageRowView = ChatMyMessageRowView_.build(mContext);
        }

        if (chatMyMessageRowView == null) {
            chatMyMessageRowView = ChatMyMessageRowView_.build(mContext);
        }

        return chatMyMessageRowView;
    }

    private BaseChatRow getContactMessageRow(View convertView) {
        ChatContactMessageRowView chatContactMessageRowView = null;
        // Same reuse rule as for the user's own rows, applied to contact rows.
        if (convertView instanceof ChatContactMessageRowView) {
            chatContactMessageRowView = (ChatContactMessageRowView) convertView;
        } else {
            chatContactMessageRowView = ChatContactMessageRowView_.build(mContext);
        }

        if (chatContactMessageRowView == null) {
            chatContactMessageRowView = ChatContactMessageRowView_.build(mContext);
        }

        return chatContactMessageRowView;
    }

    private BaseChatRow getFirstMessageRow(View convertView) {
        FirstMessageRowView firstMessageRowView = null;
        // Same reuse rule, applied to the row used for the match message.
        if (convertView instanceof FirstMessageRowView) {
            firstMessageRowView = (FirstMessageRowView) convertView;
        } else {
            firstMessageRowView = FirstMessageRowView_.build(mContext);
        }

        if (firstMessageRowView == null) {
            firstMessageRowView = FirstMessageRowView_.build(mContext);
        }

        return firstMessageRowView;
    }


    /**
     * Returns true when no chat is loaded or when the chat's type is any string other than "1".
     * For example, a chat whose type is "2" returns true.
     */
    public boolean onlyIntro() {
        return mChat == null || !mChat.getType().equals("1");
    }

    /**
     * Declaration order sets the view-type numbers: MY_MESSAGE is 0, CONTACT_MESSAGE is 1 and
     * MATCH_MESSAGE is 2. Reordering the constants changes which row each number draws.
     */
    public enum RowType {
        MY_MESSAGE,
        CONTACT_MESSAGE,
        MATCH_MESSAGE
    }
}
