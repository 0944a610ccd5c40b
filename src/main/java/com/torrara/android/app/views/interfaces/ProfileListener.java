/*
 * Callback contract through which an implementer receives a Profile via setProfile.
 */
package com.torrara.android.app.views.interfaces;

import com.torrara.android.app.models.Profile;

public interface ProfileListener {
    public void setProfile(Profile profile);
}
