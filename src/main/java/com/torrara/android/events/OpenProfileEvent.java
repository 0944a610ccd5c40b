/*
 * Event naming a profile either as a Profile object or as a senderId with an openChat flag; each
 * constructor leaves the other form null, and showGameControls starts false unless set directly.
 */
package com.torrara.android.events;

import com.torrara.android.app.models.Profile;

public class OpenProfileEvent {
    public boolean openChat = false;

    public Profile profile;
    public String senderId;

    public boolean showGameControls;

    public OpenProfileEvent(Profile profile) {
        this.profile = profile;
    }

    public OpenProfileEvent(String senderId, boolean openChat) {
        this.senderId = senderId;
        this.openChat = openChat;
    }
}
