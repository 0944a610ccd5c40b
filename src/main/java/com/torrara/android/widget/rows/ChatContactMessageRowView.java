/*
 * A chat row for a message from the other person. It renders the message text as HTML with
 * clickable links, keeps the sent time hidden until showSent is called, and posts a NavigateEvent
 * to the profile pager position when the avatar is tapped.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.events.NavigateEvent;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_chat_message_contact)
public class ChatContactMessageRowView extends BaseChatRow {

    @ViewById
    TextView text;

    @ViewById
    TextView sentAt;

    @ViewById
    ImageView imageView;

    @Bean
    OttoBus bus;
    private ChatMessage mMessage;

    public ChatContactMessageRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(ChatMessage item) {
        mMessage = item;
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // Newlines become <br/> before HTML parsing, because fromHtml would otherwise collapse
        // them into spaces. For example, "hi\nthere" shows on two lines.
        text.setText(Html.fromHtml(mMessage.text.replace("\n", "<br/>")));
        // Each bind hides the sent label, so a reused row does not keep the previous message's
        // time.
        sentAt.setVisibility(View.GONE);
    }

    @Click(R.id.imageView)
    public void onAvatarClick(View v) {
        bus.post(new NavigateEvent(NavigateEvent.PROFILE_PAGER_POS));
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    public void showSent() {
        sentAt.setVisibility(View.VISIBLE);
        // An empty sent time hides the label instead of showing a bare prefix. showSent relies on
        // bind having stored the message first.
        if (mMessage.sentAt().isEmpty())
            sentAt.setVisibility(View.GONE);
        else {
            sentAt.setVisibility(View.VISIBLE);
            sentAt.setText(String.format("%s: %s", getContext().getString(R.string.sent), mMessage.sentAt()));
        }
    }
}
