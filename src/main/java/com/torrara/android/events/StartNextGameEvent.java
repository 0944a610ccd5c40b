/*
 * Event with a showLoader flag that stays true unless the boolean constructor passes false.
 */
package com.torrara.android.events;

public class StartNextGameEvent {
    public boolean showLoader = true;

    public StartNextGameEvent(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public StartNextGameEvent() {
        this.showLoader = true;
    }
}
