/*
 * Plain RelativeLayout whose content comes from the widget_my_profile_top_bar layout through
 * @EViewGroup; it adds no fields or behaviour.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torrara.android.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.widget_my_profile_top_bar)
public class MyProfileTopBar extends RelativeLayout{
    public MyProfileTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
}
