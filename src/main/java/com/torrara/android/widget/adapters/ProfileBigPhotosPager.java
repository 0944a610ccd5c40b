package com.torrara.android.widget.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrara.android.app.models.Profile;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

/**
 * Full-size pages of a profile's pictures, one ImageView a page.
 */
public class ProfileBigPhotosPager extends PagerAdapter {

    private Context mContext;
    private Profile mProfile;
    private Picasso mPicasso;

    public ProfileBigPhotosPager(Context context, Profile profile) {
        mContext = context;
        mProfile = profile;
        mPicasso = PicassoUtils.with(context);
    }

    @Override
    public int getCount() {
        return mProfile.pictures != null ? mProfile.pictures.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPicasso.load(mProfile.pictures.get(position).getOriginalUrl()).into(imageView);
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
