/*
 * Concrete ContactsAdapter built by getInstance_. Its setup reads the two colors from the
 * Context's resources, then sets mContext and runs afterInject, so the colors and the image
 * settings come from the same Context. rebind repeats this setup with a new Context.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;
import android.content.res.Resources;

import com.torrara.android.R;

public final class ContactsAdapter_
    extends ContactsAdapter
{

    private Context context_;

    private ContactsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactsAdapter_ getInstance_(Context context) {
        return new ContactsAdapter_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        backgroundColor = resources_.getColor(R.color.background);
        whiteColor = resources_.getColor(android.R.color.white);
        mContext = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
