/*
 * Popover content offering three photo sources. Each source button posts its matching event on the
 * Otto bus, for the Facebook gallery, the camera or the device gallery, and then hides the
 * container. The onClose handler only hides it. Every handler calls hide on the container stored
 * by setContainer, so that must be set before any tap.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.view.View;

import com.torrara.android.R;
import com.torrara.android.events.OpenCameraEvent;
import com.torrara.android.events.OpenFacebookGalleryEvent;
import com.torrara.android.events.OpenGalleryEvent;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.popover_add_photo)
public class PopoverAddPhoto extends PopoverContent {

    @Bean
    OttoBus bus;

    private PopoverContainer mContainer;

    public PopoverAddPhoto(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
    }

    @Click(R.id.id_7f0e0088)
    void onClose(View view){
        mContainer.hide();
    }

    @Click(R.id.btn_open_facebook_gallery)
    void onOpenFacebookGallery(View view) {
        // The popover opens nothing itself; subscribers to the event do the work, and the event is
        // posted before the popover hides.
        bus.post(new OpenFacebookGalleryEvent());
        mContainer.hide();
    }

    @Click(R.id.btn_open_camera)
    void onOpenCamera(View view) {
        bus.post(new OpenCameraEvent());
        mContainer.hide();
    }

    @Click(R.id.btn_open_gallery)
    void onOpenGallery(View view) {
        bus.post(new OpenGalleryEvent());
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
