/*
 * Feeds the big-photo pager from a list of Instagram photos: the page count is the list size, and
 * each page loads that photo's photo field.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import com.torrara.android.app.models.InstagramPhoto;
import java.util.ArrayList;

/**
 * Full-size pages of Instagram photos.
 */
public class BigInstagramPager extends BigPhotosPager {

    /**
     * Held as given, and it must not be null.
     */
    private ArrayList<InstagramPhoto> mInstagramPhotos;

    public BigInstagramPager(Context context, ArrayList<InstagramPhoto> instagramPhotos) {
        super(context);
        mInstagramPhotos = instagramPhotos;
    }

    @Override
    public int getCount() {
        return mInstagramPhotos.size();
    }

    @Override
    String getPhotoUrl(int position) {
        return mInstagramPhotos.get(position).photo;
    }
}
