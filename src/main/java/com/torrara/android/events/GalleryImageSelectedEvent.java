/*
 * Event wrapping one Uri, set once in the constructor and readable only through getImageUri, since
 * the field is private and has no setter.
 */
package com.torrara.android.events;

import android.net.Uri;

public class GalleryImageSelectedEvent {

    private Uri selectedImageUri;

    public GalleryImageSelectedEvent(Uri selectedImageUri) {
        this.selectedImageUri = selectedImageUri;
    }

    public Uri getImageUri() {
        return selectedImageUri;
    }
}
