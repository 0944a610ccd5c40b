/*
 * The opening row of a conversation. It shows either a "matched" line or a "conversation with"
 * line naming the other user, with the name rendered as a link. Tapping the avatar posts a
 * NavigateEvent to the profile pager position. bind only stores the message. The text is set by
 * setProfile, which must run after bind because it checks whether that message is a match.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.NavigateEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_chat_message_match)
public class FirstMessageRowView extends BaseChatRow {

    @ViewById
    TextView text;

    @ViewById
    ImageView imageView;

    @Bean
    OttoBus bus;
    private ChatMessage message;

    public FirstMessageRowView(Context context) {
        super(context);
    }

    @Override
    public void setProfile(Profile profile) {
        String s;
        if (message.isMatch()) {
            s = Utils.stringFormat(getContext().getResources().getString(R.string.you_and_s_matched_),
                    profile.username);
        } else
            s = Utils.stringFormat(getContext().getResources().getString(R.string.your_conversation_with_s),
                    profile.username);

        SpannableString spannableString = new SpannableString(s);
        // The link covers the first occurrence of the username. For example, a 3-character name
        // found at index 8 gives a span from 8 to 11.
        Utils.link(spannableString, s.indexOf(profile.username), s.indexOf(profile.username) + profile.username.length());
        text.setText(spannableString);
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Click(R.id.id_7f0e0088)
    public void onAvatarClick(View v) {
        bus.post(new NavigateEvent(NavigateEvent.PROFILE_PAGER_POS));
    }

    @Override
    public void bind(ChatMessage item) {
        message = item;
    }
}
