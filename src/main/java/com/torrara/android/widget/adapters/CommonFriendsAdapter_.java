/*
 * Concrete CommonFriendsAdapter built by getInstance_, which stores the Context, copies it into
 * mContext and runs afterInject. rebind repeats these steps with a new Context, recreating the
 * inflater, the Picasso handle and the sizes.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

public final class CommonFriendsAdapter_
    extends CommonFriendsAdapter
{

    private Context context_;

    private CommonFriendsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonFriendsAdapter_ getInstance_(Context context) {
        return new CommonFriendsAdapter_(context);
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
