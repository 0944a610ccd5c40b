/*
 * Offers actions on one of the user's photos: make it the main photo or remove it. The photo's
 * original image is loaded once views are bound, and the make-main option is hidden when the photo
 * reports it cannot be main. Each action posts a ModifyPhotoEvent with an action string and the
 * photo id, then hides. Cancel and taps on the container view only hide.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.app.models.Photo;
import com.torrara.android.events.ModifyPhotoEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.util.PicassoUtils;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_modify_photo)
public class PopoverModifyPhoto extends PopoverContent {

    @ViewById
    ImageView avatar;
    @ViewById
    TextView makeMain;
    @ViewById
    ImageView triangle;

    @Bean
    OttoBus bus;

    private PopoverContainer mContainer;
    private Photo photo;
    private Picasso mPicasso;

    public PopoverModifyPhoto(Context context, Photo photo) {
        super(context);
        this.photo = photo;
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
        mPicasso.load(photo.getOriginalUrl()).into(avatar);
        // Moves the triangle down 6 px; ViewHelper applies the translation even on platform
        // versions that lack View.setTranslationY.
        ViewHelper.setTranslationY(triangle, 6);
        if (!photo.canBeMain()) {
            makeMain.setVisibility(View.GONE);
        }
    }

    @Click(R.id.makeMain)
    void onMakeMain(View v) {
        // Only the two literal actions "SET_PRIMARY" and "DELETE" are sent from this popover.
        bus.post(new ModifyPhotoEvent("SET_PRIMARY", photo.id));
        mContainer.hide();
    }

    @Click(R.id.remove)
    void onRemove(View v) {
        bus.post(new ModifyPhotoEvent("DELETE", photo.id));
        mContainer.hide();
    }

    @Click(R.id.container)
    void onContainerClick(View v) {
        mContainer.hide();
    }

    @Click(R.id.cancel)
    void onCancel(View v) {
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
