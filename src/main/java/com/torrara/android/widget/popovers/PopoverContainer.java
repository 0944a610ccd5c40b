/*
 * Hosts at most one popover content at a time inside its inner container layout. show first hides
 * any current content, then becomes visible, attaches the new view, fades in and calls onShow.
 * hide calls onHide, detaches everything and goes GONE. Contents close themselves through hide, so
 * each must be given this container via setContainer beforehand; show does not pass it.
 */
package com.torrara.android.widget.popovers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.torrara.android.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popover_container)
public class PopoverContainer extends RelativeLayout {

    @ViewById
    RelativeLayout container;

    AlphaAnimation fadeInAnimation;

    private PopoverContent mView;

    public PopoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(PopoverContent view) {
        // Hiding before mView is replaced lets the previous content receive its onHide call.
        hide();
        mView = view;
        setVisibility(VISIBLE);
        container.addView(view.getView());
        fadeIn(this);
        view.onShow();
    }

    public boolean hide() {
        boolean result = false;
        // Returns true only when something was on screen. A second hide finds GONE and does
        // nothing, so onHide runs once per show even though mView is kept.
        if (getVisibility() != GONE && mView != null) {
            mView.onHide();
            container.removeAllViews();
            setVisibility(GONE);
            result = true;
        }
        return result;
    }

    void fadeIn(View view) {
        // The 0-to-1 alpha animation of 150 ms is built on first use and reused for every later
        // show.
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(150);
        }
        view.startAnimation(fadeInAnimation);
    }
}
