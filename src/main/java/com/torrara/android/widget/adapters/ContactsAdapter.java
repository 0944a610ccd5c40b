/*
 * Lists chat contacts as ContactRowView rows with alternating background colors and a rounded
 * avatar loaded through Picasso. setContacts swaps in the list. getView builds a row only when no
 * view is offered for reuse, binds the contact, picks the color from the position's parity and
 * starts the image load. The two color fields are filled from resources before afterInject runs.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torrara.android.R;
import com.torrara.android.app.models.ChatContact;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.widget.rows.ContactRowView;
import com.torrara.android.widget.rows.ContactRowView_;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.ColorRes;

@EBean
public class ContactsAdapter extends BaseAdapter {

    @RootContext
    Context mContext;

    /**
     * Filled from resources by the subclass setup. Odd rows use backgroundColor and even rows use
     * whiteColor.
     */
    @ColorRes(R.color.background)  int backgroundColor;
    @ColorRes(android.R.color.white)  int whiteColor;

    private Picasso mPicasso;
    private ArrayList<ChatContact> mContacts = null;

    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;


    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
        // Three times the avatar dimension, with half of it passed to the rounding transformation.
        // A 40 px dimension gives 120 and 60.
        mAvatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 3;
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 2, 0);
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setContacts(ArrayList<ChatContact> contacts) {
        mContacts = contacts;
    }

    @Override
    public int getCount() {
        return mContacts != null ? mContacts.size() : 0;
    }

    @Override
    public ChatContact getItem(int position) {
        return (mContacts != null && mContacts.size() > position) ? mContacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is cast directly, which holds because this adapter only ever returns
        // ContactRowView rows.
        ContactRowView contactRowView = (ContactRowView) convertView;

        ChatContact item = getItem(position);

        if (contactRowView == null) {
            contactRowView = ContactRowView_.build(mContext);
        }

        contactRowView.bind(item);

        // Position 0 is white, 1 uses the background color and 2 is white again, which gives
        // striped rows.
        if(position %2 == 0) {
            contactRowView.setBackgroundColor(whiteColor);
        } else {
            contactRowView.setBackgroundColor(backgroundColor);
        }

        // The avatar comes from the contact photo's medium-size URL.
        mPicasso.load(item.photo.getMediumUrl())
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(contactRowView.getImageView());

        return contactRowView;
    }

}
