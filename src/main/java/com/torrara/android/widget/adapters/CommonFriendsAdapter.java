/*
 * Shows a grid of common friends' pictures from the list passed to addFriends. Each picture is
 * loaded through Picasso as a resized, center-cropped, rounded square. afterInject must run first
 * to prepare the inflater, the Picasso handle and the size. getView inflates a cell once and keeps
 * its ImageView in a PhotoHolder tag so the cell can be reused.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.CommonFriendsList;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CommonFriendsAdapter
    extends BaseAdapter
{

    @RootContext
    Context mContext;
    private LayoutInflater mInflater;
    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private ArrayList<CommonFriendsList> mFriends;

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
        mInflater = LayoutInflater.from(mContext);
        // The size is 1.4 times the user_avatar_size dimension, truncated to an int. A 40 px
        // dimension gives 56 px, and one seventh of that, 8, goes to the rounding transformation.
        mAvatarSize = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 7, 0);
    }

    /**
     * Keeps the caller's list as is and does not notify the view, so a redraw has to be requested
     * separately.
     */
    public void addFriends(ArrayList<CommonFriendsList> friends) {
        mFriends = friends;
    }

    @Override
    public int getCount() {
        return mFriends != null ? mFriends.size() : 0;
    }

    @Override
    public CommonFriendsList getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return mFriends != null && mFriends.size() > position ? mFriends.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        CommonFriendsList item = getItem(position);

        PhotoHolder holder;

        if (rowView == null) {

            rowView = mInflater.inflate(R.layout.grid_item_common_friends_photo, parent, false);

            holder = new PhotoHolder();
            holder.photo = (ImageView) rowView.findViewById(R.id.imageView);

            rowView.setTag(holder);
        } else {
            // A recycled cell already carries the holder set when it was inflated, so the lookup
            // by id is skipped.
            holder = (PhotoHolder) convertView.getTag();
        }

        // The load runs on every call, so a reused cell gets the picture for its new position.
        mPicasso.load(item.pic)
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(holder.photo);

        return rowView;
    }

    static class PhotoHolder {
        ImageView photo;
    }

}
