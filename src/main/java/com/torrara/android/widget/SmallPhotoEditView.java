/*
 * Small edit tile for a saved Photo: setPhoto hides the plus icon and loads the photo's
 * medium-size image through the app's Picasso instance. plus, image and smallPhotoMargin are
 * filled through AndroidAnnotations.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrara.android.R;
import com.torrara.android.app.models.Photo;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.widget_small_photo_editview)
public class SmallPhotoEditView extends RelativeLayout {

    @ViewById
    ImageView plus;
    @ViewById
    ImageView image;

    @DimensionPixelSizeRes
    int smallPhotoMargin;

    private Picasso mPicasso;

    public SmallPhotoEditView(Context context) {
        super(context);
        mPicasso = PicassoUtils.with(context);
    }

    /**
     * photo must be non-null. The views are null until the generated subclass binds them after
     * inflation, so call this only after build or inflation.
     */
    public void setPhoto(final Photo photo) {
        plus.setVisibility(GONE);
        mPicasso.load(photo.getMediumUrl()).into(image);

    }



}
