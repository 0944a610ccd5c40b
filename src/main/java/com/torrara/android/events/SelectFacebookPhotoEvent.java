/*
 * Event wrapping one FBPhoto reference, stored in a public field at construction.
 */
package com.torrara.android.events;

import com.torrara.android.app.models.FBPhoto;

public class SelectFacebookPhotoEvent {
    public FBPhoto photo;

    public SelectFacebookPhotoEvent(FBPhoto photo) {
        this.photo = photo;
    }
}
