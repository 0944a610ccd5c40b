/*
 * A pager adapter that builds a new full-size ImageView for each page and loads it through the
 * app's Picasso from the URL a subclass supplies. The view itself is the page's key object, and it
 * is removed again on destroy.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

/**
 * Full-size pages of photos, one ImageView a page; a subclass gives the count and each page's URL.
 */
public abstract class BigPhotosPager extends PagerAdapter {

    private Context mContext;
    private Picasso mPicasso;

    public BigPhotosPager(Context context) {
        mContext = context;
        // Fetched once per adapter, so all of its pages share one Picasso instance.
        mPicasso = PicassoUtils.with(context);
    }

    abstract String getPhotoUrl(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads asynchronously, so the view is added to the container before its image
        // arrives.
        mPicasso.load(getPhotoUrl(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the ImageView itself.
        return view == object;
    }
}
