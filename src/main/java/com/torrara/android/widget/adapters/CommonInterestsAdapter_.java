/*
 * Concrete CommonInterestsAdapter made by getInstance_, which keeps the Context, sets mContext and
 * calls afterInject. rebind runs the same setup again for a new Context.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

public final class CommonInterestsAdapter_
    extends CommonInterestsAdapter
{

    private Context context_;

    private CommonInterestsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CommonInterestsAdapter_ getInstance_(Context context) {
        return new CommonInterestsAdapter_(context);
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
