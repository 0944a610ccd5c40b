package com.torrara.android.events;

import android.net.Uri;

/**
 * Either field may be null, depending on where the photo came from.
 */
public class UploadPhotoEvent {
    public Uri uri;
    public String fbPhotoId;
    /**
     * The second argument is stored in fbPhotoId, whatever its parameter name.
     */
    public UploadPhotoEvent(Uri uri, String url) {
        this.uri = uri;
        this.fbPhotoId = url;
    }
}
