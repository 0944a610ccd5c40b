/*
 * A contact list row. bind fills in the name, short info and unread count, plus the online, VIP
 * and disabled-account indicators, from a ChatContact. Tapping the row posts an OpenProfileEvent
 * flagged to open the chat, while tapping the avatar posts one without that flag. A long press
 * posts a ShowDeleteConversationDialog event. Both kinds of tap also reset the contact's unread
 * count to zero.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.events.OpenProfileEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowDeleteConversationDialog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_contact)
public class ContactRowView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    @ViewById
    View accountDisabledIndicator;

    @ViewById
    TextView unreadTicker;

    @ViewById
    TextView usernameView;

    @ViewById
    TextView infoView;

    @ViewById
    ImageView imageView;

    @ViewById
    View onlineIndicator;

    @ViewById
    View vipIndicator;

    @Bean
    OttoBus bus;

    private ChatContact mContact;

    public ContactRowView(Context context) {
        super(context);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void bind(ChatContact item) {
        mContact = item;

        // A null item still replaces the stored contact, but it leaves the views showing whatever
        // they last held.
        if (mContact != null) {
            mContact.setCanMessage();
            usernameView.setText(mContact.username);
            infoView.setText(mContact.getShortInfo());
            // The count text is set only when it is positive. At zero the ticker is hidden, so
            // stale text never shows.
            if (mContact.newMessages > 0)
                unreadTicker.setText(String.valueOf(mContact.newMessages));

            unreadTicker.setVisibility(mContact.newMessages > 0 ? VISIBLE : GONE);

            onlineIndicator.setVisibility(mContact.isOnline ? View.VISIBLE : View.GONE);
            vipIndicator.setVisibility(mContact.isVip() ? View.VISIBLE : View.GONE);
            if (mContact.isBanned() || mContact.isBlocked()) {
                accountDisabledIndicator.setVisibility(View.VISIBLE);
            } else accountDisabledIndicator.setVisibility(View.GONE);

        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    //imageview actions
    @Click(R.id.imageView)
    public void onAvatarClick(View v) {
        bus.post(new OpenProfileEvent(mContact));
        // Zeroing after the post clears the count on the contact object, so the next bind of this
        // contact hides the unread ticker.
        mContact.newMessages = 0;
    }

    //whole row click
    @Override
    public void onClick(View v) {
        OpenProfileEvent openProfileEvent = new OpenProfileEvent(mContact);
        openProfileEvent.openChat = true;
        bus.post(openProfileEvent);
        mContact.newMessages = 0;
    }

    @Override
    public boolean onLongClick(View v) {
        bus.post(new ShowDeleteConversationDialog(mContact));
        // Returning true consumes the long press, so it is not also handled as a click.
        return true;
    }
}
