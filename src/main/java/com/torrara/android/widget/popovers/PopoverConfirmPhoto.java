/*
 * Previews a photo the user picked and asks whether to upload it. The photo comes either as a
 * local Uri or as a remote url with an fbPhotoId. Picasso is obtained after injection and, once
 * views are bound, loads whichever source is set. Upload posts an UploadPhotoEvent with all three
 * values, leaving unset ones null, shows a toast and hides the container. Cancel posts a
 * PhotosCheckEvent and hides.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;
import com.torrara.android.events.PhotosCheckEvent;
import com.torrara.android.events.UploadPhotoEvent;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_confirm_photo)
public class PopoverConfirmPhoto extends PopoverContent {

    @ViewById
    ImageView avatar;

    @Bean
    OttoBus bus;

    private PopoverContainer mContainer;
    private Uri uri;
    private String url;
    private String fbPhotoId;
    private Picasso mPicasso;

    /**
     * For a local image; url and fbPhotoId stay null, so the upload event carries only the Uri.
     */
    public PopoverConfirmPhoto(Context context, Uri uri) {
        super(context);
        this.uri = uri;
    }

    /**
     * For a remote image; uri stays null, so afterViews loads the url and the upload event carries
     * the url and id.
     */
    public PopoverConfirmPhoto(Context context, String url, String fbPhotoId) {
        super(context);
        this.url = url;
        this.fbPhotoId = fbPhotoId;
    }

    @Override
    public void onShow() {
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    @AfterViews
    void afterViews() {
        // The Uri wins when both are set; with neither, the avatar keeps whatever image the layout
        // gives it.
        if (uri != null) {
            mPicasso.load(uri).into(avatar);
        } else if (url != null) {
            mPicasso.load(url).into(avatar);
        }
    }

    @Click(R.id.cancel)
    void onClose(View v) {
        bus.post(new PhotosCheckEvent());
        mContainer.hide();
    }

    @Click(R.id.upload)
    void onUpload(View v) {
        bus.post(new UploadPhotoEvent(uri, url, fbPhotoId));
        Toast.makeText(getContext(), R.string.uploading_photo, Toast.LENGTH_SHORT).show();
        mContainer.hide();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }
}
