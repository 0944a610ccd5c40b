/*
 * Loading spinner that inflates its layout and spins the inner rotatable view without end about
 * its centre while the spinner is visible. Both the setVisibility override and onVisibilityChanged
 * start or cancel the rotation, and one animation object is made on first start and reused
 * afterwards.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.torrara.android.R;

public class LoadMoreSpinner extends RelativeLayout {
    /**
     * One rotation cycle takes 1600 ms.
     */
    private static final int DURATION = 1600;

    private LinearInterpolator mInterpolator;
    private RotateAnimation mAnimation;
    private RelativeLayout mRotatable;

    public LoadMoreSpinner(Context context) {
        super(context);
        init();
    }

    public LoadMoreSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_load_more_spinner, this);

        mInterpolator = new LinearInterpolator();
        mRotatable = (RelativeLayout)this.findViewById(R.id.rotatable);
    }

    public void startAnimation() {
        // Checks this view's own visibility, so a call made while it is hidden does nothing.
        if(getVisibility() == View.VISIBLE) {
            if (mAnimation == null) {
                // Each cycle turns from 0 to 350 degrees and then restarts at 0.
                mAnimation = new RotateAnimation(0.0f, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setDuration(DURATION);
            mAnimation.setInterpolator(mInterpolator);
            mRotatable.startAnimation(mAnimation);
        }
    }

    void stopAnimation() {
        if (mAnimation != null)  mAnimation.cancel();
    }

    @Override
    public void setVisibility(int visibility) {
        if(getVisibility() != visibility) {
            switch(visibility) {
                case VISIBLE:
                    // getVisibility() still holds the old value here, so coming from a hidden
                    // state this call does nothing; the rotation starts from onVisibilityChanged
                    // once super.setVisibility applies VISIBLE.
                    startAnimation();
                    break;
                case GONE:
                case INVISIBLE:
                    stopAnimation();
                    break;
                default:
                    startAnimation();
                    break;
            }
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also runs when an ancestor changes visibility, so hiding a parent stops the spin
        // and showing it restarts it if this view is itself visible.
        switch(visibility){
            case GONE:
            case INVISIBLE:
                stopAnimation();
                break;
            default:
                startAnimation();
                break;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
