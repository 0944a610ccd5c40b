/*
 * Event holding one GameProfile reference, set by the constructor in a public field.
 */
package com.torrara.android.events;

import com.torrara.android.app.models.GameProfile;

public class GoToGuessWhoProfile {
    public GameProfile profile;

    public GoToGuessWhoProfile(GameProfile profile) {
        this.profile = profile;
    }
}
