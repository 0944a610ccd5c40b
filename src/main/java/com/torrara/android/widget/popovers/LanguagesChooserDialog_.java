/*
 * Supplies the dialog's adapter: the constructor and rebind store the context and create a new
 * LanguagesChooserAdapter_ from it.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;

import com.torrara.android.widget.adapters.LanguagesChooserAdapter_;

public final class LanguagesChooserDialog_
    extends LanguagesChooserDialog
{

    private Context context_;

    private LanguagesChooserDialog_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static LanguagesChooserDialog_ getInstance_(Context context) {
        return new LanguagesChooserDialog_(context);
    }

    private void init_() {
        // Each call builds a fresh adapter, which reloads the language list from the current
        // context.
        mLanguagesChooserAdapter = LanguagesChooserAdapter_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
