/*
 * Field-less event; receivers distinguish it solely by its class.
 */
package com.torrara.android.events;

public class ShowTutorialEvent {
    public ShowTutorialEvent() {

    }
}
