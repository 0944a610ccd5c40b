/*
 * Prompts a new user to add photos, with a gendered placeholder avatar and three source buttons:
 * fbBtn, gallery and camera. Each source button posts its event on the bus and leaves the popover
 * open; only close hides it. The placeholder is chosen from the cached own profile once views are
 * bound, so that profile must be in the cache by then.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrara.android.R;
import com.torrara.android.events.OpenCameraEvent;
import com.torrara.android.events.OpenFacebookGalleryEvent;
import com.torrara.android.events.OpenGalleryEvent;
import com.torrara.android.events.OttoBus;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_onboarding_add_photos)
public class PopoverOnboardingAddPhotos extends PopoverContent {

    @Bean
    OttoBus bus;

    @Bean
    CacheManager mCacheManager;

    @ViewById
    ImageView avatar;

    PopoverContainer mContainer;
    Picasso mPicasso;

    public PopoverOnboardingAddPhotos(Context context) {
        super(context);
    }

    @AfterInject
    void afterInject() {
        mPicasso = PicassoUtils.with(getContext());
    }

    @AfterViews
    void afterViews() {
        // isMale picks the male placeholder; every other case gets the female one.
        if (mCacheManager.readMyProfile().isMale()) {
            avatar.setImageResource(R.drawable.ic_empty_male);
        } else {
            avatar.setImageResource(R.drawable.ic_empty_female);
        }
    }

    @Click(R.id.close)
    public void onCloseClick(View v) {
        mContainer.hide();
    }

    @Click(R.id.fbBtn)
    public void onFbClick(View v) {
        // Does not hide the container; the gallery and camera buttons behave the same way.
        bus.post(new OpenFacebookGalleryEvent());
    }

    @Click(R.id.galleryBtn)
    public void onGalleryClick(View v) {
        bus.post(new OpenGalleryEvent());
    }

    @Click(R.id.cameraBtn)
    public void onCameraClick(View v) {
        bus.post(new OpenCameraEvent());
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    @Override
    public void onShow() {

    }
}
