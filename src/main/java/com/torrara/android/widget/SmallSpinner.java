/*
 * A ProgressBar that always gets the platform's small style attribute, whether it is built in code
 * or inflated from layout XML.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Small indeterminate progress wheel, shown and hidden through setVisibility.
 */
public class SmallSpinner extends ProgressBar {

    public SmallSpinner(Context context) {
        super(context, null, android.R.attr.progressBarStyleSmall);
    }

    public SmallSpinner(Context context, AttributeSet attrs) {
        // Attributes given in the layout still take precedence over this default style.
        super(context, attrs, android.R.attr.progressBarStyleSmall);
    }
}
