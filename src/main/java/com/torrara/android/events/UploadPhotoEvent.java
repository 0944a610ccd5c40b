/*
 * Event bundling a Uri, a url string and an fbPhotoId, all stored unchanged from the constructor.
 */
package com.torrara.android.events;

import android.net.Uri;

public class UploadPhotoEvent {
    public Uri uri;
    public String url;
    public String fbPhotoId;
    public UploadPhotoEvent(Uri uri, String url, String fbPhotoId) {
        this.uri = uri;
        this.url = url;
        this.fbPhotoId = fbPhotoId;
    }
}
