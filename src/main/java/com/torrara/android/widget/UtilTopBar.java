/*
 * Top bar view tied to the widget_util_top_bar layout, holding an OttoBus field for bean
 * injection. The constructor only passes context and attributes to RelativeLayout.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.widget_util_top_bar)
public class UtilTopBar extends RelativeLayout {

    @Bean
    OttoBus bus;

    public UtilTopBar(Context context, AttributeSet attrs) {
        super(context,  attrs);
    }
}
