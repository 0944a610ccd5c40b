/*
 * Common base for chat message rows. Each subclass binds a ChatMessage and exposes its avatar
 * ImageView. A subclass may override setProfile, which does nothing by default.
 */
package com.torrara.android.widget.rows;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrara.android.app.models.ChatMessage;
import com.torrara.android.app.models.Profile;

public abstract class BaseChatRow extends RelativeLayout {
    public BaseChatRow(Context context) {
        super(context);
    }

    public abstract void bind(ChatMessage item);

    public View getView() {
        return this;
    }

    public abstract ImageView getImageView();

    public void setProfile(Profile profile) {
    }
}
