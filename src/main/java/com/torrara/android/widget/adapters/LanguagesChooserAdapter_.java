/*
 * Wires the adapter to a context: both construction and rebind store the context, copy it into
 * mContext and run afterInject, which rebuilds the language list.
 */
package com.torrara.android.widget.adapters;

import android.content.Context;

public final class LanguagesChooserAdapter_
    extends LanguagesChooserAdapter
{

    private Context context_;

    private LanguagesChooserAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LanguagesChooserAdapter_ getInstance_(Context context) {
        return new LanguagesChooserAdapter_(context);
    }

    private void init_() {
        mContext = context_;
        afterInject();
    }

    /**
     * Rebinding replaces the list with one read from the new context's resources.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
