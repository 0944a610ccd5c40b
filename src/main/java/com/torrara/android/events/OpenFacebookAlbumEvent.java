/*
 * Event carrying one FBAlbum reference, assigned by the constructor to a public field.
 */
package com.torrara.android.events;

import com.torrara.android.app.models.FBAlbum;

public class OpenFacebookAlbumEvent {
    public FBAlbum album;
    public OpenFacebookAlbumEvent(FBAlbum album) {
        this.album = album;
    }
}
