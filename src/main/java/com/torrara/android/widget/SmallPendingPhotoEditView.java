/*
 * Small edit tile showing a photo that is still pending, loaded through the app's Picasso instance
 * from either a local Uri or a remote URL. The layout is bound through AndroidAnnotations, which
 * fills image and smallPhotoMargin.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrara.android.R;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.widget_small_pending_photo_editview)
public class SmallPendingPhotoEditView extends RelativeLayout {

    @ViewById
    ImageView image;

    @DimensionPixelSizeRes
    int smallPhotoMargin;

    private Picasso mPicasso;

    public SmallPendingPhotoEditView(Context context) {
        super(context);
        mPicasso = PicassoUtils.with(context);
    }

    /**
     * A non-null source wins over url, so a local file shows even when a URL exists. When both are
     * null, nothing is loaded and the image keeps whatever it showed before.
     */
    public void setSource(Uri source, String url) {
        if (source != null) {
            mPicasso.load(source).into(image);
        } else if (url != null) {
            mPicasso.load(url).into(image);
        }

    }



}
