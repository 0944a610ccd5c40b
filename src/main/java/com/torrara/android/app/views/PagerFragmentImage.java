/*
 * Shows one image on a pager page and opens a big-image popover when it is tapped. The image is
 * loaded through Picasso only once both the URL is set and the views exist: whichever comes last,
 * setUrl or afterViews, starts the load. The tap posts a ShowPopoverEvent on the bus carrying the
 * profile and selected image id given to this fragment.
 */
package com.torrara.android.app.views;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.app.models.Profile;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.util.PicassoUtils;
import com.torrara.android.widget.popovers.PopoverBigImage;
import com.torrara.android.widget.popovers.PopoverBigImage_;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pager_image)
public class PagerFragmentImage extends Fragment{

    @ViewById ImageView imageView;
    @Bean OttoBus bus;

    private Picasso mPicasso;
    private String mImageUrl;
    private Profile mProfile;

    @AfterViews
    public void afterViews() {
        // mPicasso stays null until views exist, which setUrl uses to tell whether it can load
        // yet.
        mPicasso = PicassoUtils.with(getActivity());
        if (mImageUrl != null) {
            loadImage();
        }
    }

    public void setProfile(Profile profile) {
        this.mProfile = profile;
    }

    public void setUrl(String url) {
        this.mImageUrl = url;
        if (mPicasso != null) {
            loadImage();
        }
    }

    Integer mSelectedImageId;

    public void setSelectedImageId(Integer selectedId) {
        // Passed unchanged to the popover on tap; it may be null.
        mSelectedImageId = selectedId;
    }

    private void loadImage() {
        mPicasso.load(mImageUrl).into(imageView);
    }

    @Click(R.id.imageView)
    public void onImageClick(View view) {
        PopoverBigImage popover = PopoverBigImage_.build(getActivity());
        popover.setSelectedImageId(mSelectedImageId);
        popover.setProfile(mProfile);
        bus.post(new ShowPopoverEvent(popover));
    }
}
