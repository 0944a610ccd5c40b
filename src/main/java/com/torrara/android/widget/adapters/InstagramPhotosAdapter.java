/*
 * Shows a grid of Instagram photos and opens a larger popover when one is tapped. Two lists are
 * kept: addPhotos supplies the photos shown in the grid, and addAllPhotos supplies the full set
 * handed to the popover. Neither call notifies the view. Each cell's PhotoHolder tag holds its
 * ImageView and the photo the cell currently shows. A tap builds a PopoverBigInstagram with that
 * photo and the full set and posts it on the bus as a ShowPopoverEvent.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.InstagramPhoto;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.util.RoundedTransformation;
import com.torrara.android.widget.popovers.PopoverBigInstagram;
import com.torrara.android.widget.popovers.PopoverBigInstagram_;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class InstagramPhotosAdapter
    extends BaseAdapter
{

    @RootContext
    Context mContext;
    @Bean
    OttoBus bus;

    private LayoutInflater mInflater;
    private Picasso mPicasso;
    private int mAvatarSize;
    private RoundedTransformation mRoundedTransformation;
    private ArrayList<InstagramPhoto> mInstagramPhotos;
    /**
     * Full photo set for the popover. It is read at tap time, so a list set after the cells are
     * bound still reaches the popover.
     */
    private ArrayList<InstagramPhoto> mInstagramAllPhotos;

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(mContext);
        mInflater = LayoutInflater.from(mContext);
        // Same sizing as the other photo grids: 1.4 times the avatar dimension, with one seventh
        // of that passed to the rounding transformation.
        mAvatarSize = (int)(mContext.getResources().getDimensionPixelSize(R.dimen.user_avatar_size) * 1.4);
        mRoundedTransformation = new RoundedTransformation(mAvatarSize / 7, 0);
    }

    public void addPhotos(ArrayList<InstagramPhoto> instagramPhotos) {
        mInstagramPhotos = instagramPhotos;
    }

    public void addAllPhotos(ArrayList<InstagramPhoto> instagramPhotos) {
        mInstagramAllPhotos = instagramPhotos;
    }

    @Override
    public int getCount() {
        return mInstagramPhotos != null ? mInstagramPhotos.size() : 0;
    }

    @Override
    public InstagramPhoto getItem(int position) {
        // Returns null for positions the grid list does not cover.
        return mInstagramPhotos != null && mInstagramPhotos.size() > position ? mInstagramPhotos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        InstagramPhoto item = getItem(position);

        PhotoHolder holder;

        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.grid_item_common_friends_photo, parent, false);

            holder = new PhotoHolder();
            holder.photo = (ImageView) rowView.findViewById(R.id.imageView);
            // The photo is stored with the cell so the click handler can find which item was
            // tapped.
            holder.instagramPhoto = item;

            rowView.setTag(holder);

            // The listener is attached once per inflated cell. It reads the holder from the tapped
            // view at click time, so it follows whichever photo the cell shows after reuse, not
            // the photo the cell was created for.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoHolder holder = (PhotoHolder)v.getTag();

                    PopoverBigInstagram view = PopoverBigInstagram_.build(mContext);
                    view.setSelectedInstagamPhoto(holder.instagramPhoto);
                    view.setAllInstagramPhotos(mInstagramAllPhotos);
                    bus.post(new ShowPopoverEvent(view));
                }
            });
        } else {
            holder = (PhotoHolder) convertView.getTag();
            // Updating the holder's photo on reuse keeps the click handler in step with the cell's
            // new position.
            holder.instagramPhoto = item;
        }

        // The photo URL is loaded on every bind, so a recycled cell shows its new photo.
        mPicasso.load(item.photo)
                .resize(mAvatarSize, mAvatarSize)
                .centerCrop()
                .transform(mRoundedTransformation)
                .into(holder.photo);

        return rowView;
    }

    /**
     * Per-cell tag holding the image view found once at inflation and the photo now bound to the
     * cell. Both getView and the click listener read it.
     */
    static class PhotoHolder {
        ImageView photo;
        InstagramPhoto instagramPhoto;
    }

}
