/*
 * Concrete ChatAdapter created through getInstance_, which stores the Context, fills mContext and
 * the CacheManager bean, and then calls afterInject. rebind swaps in a new Context and repeats
 * that setup, rebuilding the Picasso handle and the avatar size.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

import com.torrara.android.storage.CacheManager_;

public final class ChatAdapter_
    extends ChatAdapter
{

    private Context context_;

    private ChatAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatAdapter_ getInstance_(Context context) {
        return new ChatAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        mCache = CacheManager_.getInstance_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
