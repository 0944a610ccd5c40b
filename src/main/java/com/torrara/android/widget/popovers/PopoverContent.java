/*
 * Base for every popover body that PopoverContainer shows. The container adds the view returned by
 * getView, calls onShow after attaching it and onHide before removing it; both are no-ops here.
 * canCloseBack returns true unless a subclass overrides it.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class PopoverContent extends RelativeLayout {

    public PopoverContent(Context context) {
        super(context);
    }

    public PopoverContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean canCloseBack() {
        return true;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    abstract PopoverContent getView();

    public abstract void setContainer(PopoverContainer container);
}
