/*
 * Concrete InstagramPhotosAdapter built by getInstance_, which stores the Context, sets mContext,
 * gets the OttoBus bean for that Context and then calls afterInject, so the bus is ready before
 * any tap. rebind repeats this setup with a new Context.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

import com.torrara.android.events.OttoBus_;

public final class InstagramPhotosAdapter_
    extends InstagramPhotosAdapter
{

    private Context context_;

    private InstagramPhotosAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static InstagramPhotosAdapter_ getInstance_(Context context) {
        return new InstagramPhotosAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        bus = OttoBus_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
