/*
 * Concrete FacebookAlbumsAdapter built by getInstance_, which stores the Context, sets mContext
 * and calls afterInject to get the Picasso handle. rebind repeats this for a new Context.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

public final class FacebookAlbumsAdapter_
    extends FacebookAlbumsAdapter
{

    private Context context_;

    private FacebookAlbumsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static FacebookAlbumsAdapter_ getInstance_(Context context) {
        return new FacebookAlbumsAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
