package com.torrara.android.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrara.android.app.models.InstagramPhoto;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-size pages of Instagram photos, one ImageView a page.
 */
public class BigInstagramPager extends PagerAdapter {

    private Context mContext;
    private ArrayList<InstagramPhoto> mInstagramPhotos;
    private Picasso mPicasso;

    public BigInstagramPager(Context context, ArrayList<InstagramPhoto> instagramPhotos) {
        mContext = context;
        mInstagramPhotos = instagramPhotos;
        mPicasso = PicassoUtils.with(context);
    }

    @Override
    public int getCount() {
        return mInstagramPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPicasso.load(mInstagramPhotos.get(position).photo).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
