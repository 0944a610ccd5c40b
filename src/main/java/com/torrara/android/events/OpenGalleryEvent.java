package com.torrara.android.events;

/**
 * Event for opening device gallery
 */
public class OpenGalleryEvent {
    /**
     * This event carries no payload; posting it is the whole signal.
     */
    public OpenGalleryEvent() {
    }
}
