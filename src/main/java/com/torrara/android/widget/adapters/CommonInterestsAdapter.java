/*
 * Shows a grid of common interests' pictures from the list passed to addInterests, using the same
 * cell layout as the common friends grid. afterInject prepares the inflater, the Picasso handle
 * and a square size. getView inflates a cell only when no view is offered for reuse, keeps the
 * cell's ImageView in a PhotoHolder tag, and loads each picture resized, center-cropped and
 * rounded.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.CommonInterestsList;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CommonInterestsAdapter
    extends BaseAdapter
{

    @RootContext
    Context mContext;
    private LayoutInflater mInflater;
    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private ArrayList<CommonInterestsList> mInterests;

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
        mInflater = LayoutInflater.from(mContext);
        // The size is 1.4 times the avatar dimension, truncated. For example, 50 px becomes 70 px,
        // and the rounding transformation gets 70 / 7 = 10.
        mAvatarSize = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 7, 0);
    }

    /**
     * Stores the list without calling notifyDataSetChanged, so the view only changes once it is
     * refreshed.
     */
    public void addInterests(ArrayList<CommonInterestsList> interests) {
        mInterests = interests;
    }

    @Override
    public int getCount() {
        return mInterests != null ? mInterests.size() : 0;
    }

    @Override
    public CommonInterestsList getItem(int position) {
        // Returns null for any position the list does not reach, including every position while no
        // list is set.
        return mInterests != null && mInterests.size() > position ? mInterests.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        CommonInterestsList item = getItem(position);

        PhotoHolder holder;

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.grid_item_common_friends_photo, parent, false);

            holder = new PhotoHolder();
            holder.photo = (ImageView) rowView.findViewById(R.id.imageView);

            rowView.setTag(holder);
        } else {
            // Reused cells bring their holder in the tag, which avoids a new findViewById call.
            holder = (PhotoHolder) convertView.getTag();
        }

        // The picture is requested on every bind, so a recycled cell shows the interest now at its
        // position.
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
