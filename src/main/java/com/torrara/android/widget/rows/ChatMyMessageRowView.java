/*
 * A chat row for the user's own message. It handles text the same way as the contact row and adds
 * sent and read labels that stay hidden until showSentAndRead is called. Only VIP users see the
 * real read time. Others see a linked teaser that, when tapped, builds a become-VIP popover and
 * posts it on the bus to be shown.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.Utils;
import com.torrara.android.widget.popovers.PopoverBecomeVIP;
import com.torrara.android.widget.popovers.PopoverBecomeVIP_;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_chat_message_my)
public class ChatMyMessageRowView extends BaseChatRow implements View.OnClickListener {

    @ViewById
    TextView text;

    @ViewById
    TextView sentAt;

    @ViewById
    TextView readAt;

    @ViewById
    ImageView imageView;

    @Bean
    OttoBus bus;

    @Bean
    CacheManager mCacheManager;

    private ChatMessage mMessage;

    public ChatMyMessageRowView(Context context) {
        super(context);
    }

    @Override
    public void bind(ChatMessage item) {
        mMessage = item;
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(Html.fromHtml(mMessage.text.replace("\n", "<br/>")));
        sentAt.setVisibility(View.GONE);
        readAt.setVisibility(View.GONE);
    }

    public void showSentAndRead() {
        sentAt.setVisibility(View.VISIBLE);
        readAt.setVisibility(View.VISIBLE);
        if (mMessage.sentAt().isEmpty())
            sentAt.setVisibility(View.GONE);
        else {
            sentAt.setVisibility(View.VISIBLE);
            sentAt.setText(String.format("%s: %s", getContext().getString(R.string.sent), mMessage.sentAt()));
        }
        // The cached own profile is read on every call, so a change in VIP status takes effect the
        // next time the labels are shown.
        if (mCacheManager.readMyProfile().isVip()) {
            readAt.setText(String.format("%s: %s", getContext().getString(R.string.read), mMessage.readAt(getContext())));
        } else {
            SpannableString spannableString = new SpannableString(String.format("%s: %s", getContext().getString(R.string.read), getContext().getString(R.string.find_out)));
            // The link starts after the label and the two-character ": " separator, hence length +
            // 2. With a four-letter label, the teaser link runs from index 6 to the end.
            Utils.link(spannableString, (getContext().getString(R.string.read).length() + 2), spannableString.length());
            readAt.setText(spannableString);
            readAt.setOnClickListener(this);
        }
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // The row itself is the click listener, and it is attached to readAt only in the non-VIP
        // branch of showSentAndRead.
        PopoverBecomeVIP view = PopoverBecomeVIP_.build(getContext(), false);
        bus.post(new ShowPopoverEvent(view));
    }

}
