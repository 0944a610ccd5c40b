/*
 * Runs a two-step swipe tutorial inside a popover. The continue button, or a large enough scroll
 * on the flingListener view, advances it. If the title shows the horizontal-swipe text, it
 * switches to the swipe-up badge and text; otherwise it records tutorialSeen in preferences and
 * hides the container. Scrolls pass through a GestureDetectorCompat built on the activity and are
 * debounced through a Handler created in setContainer, so setContainer must run before any scroll
 * reaches the listener.
 */
package com.torrara.android.widget.popovers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrara.android.R;
import com.torrara.android.storage.Preferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.popover_guesswho_tutorial)
public class PopoverGameTutorial extends PopoverContent {

    @Pref
    Preferences_ mPreferences;

    @ViewById
    ImageView badge;

    @ViewById
    TextView title;

    @ViewById
    ScrollView flingListener;

    private PopoverContainer mContainer;
    private Handler mHandler;
    private Activity mActivity;

    public PopoverGameTutorial(Context context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
        // The Handler binds to the looper of the thread calling setContainer; continueRunnable
        // runs there and changes views.
        mHandler = new Handler();
    }

    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @AfterViews
    void afterViews() {
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mActivity, new ScrollGestureListener());
        flingListener.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // a noticeable swipe in either direction advances the tutorial
            if (Math.abs(distanceY) > 60 || Math.abs(distanceX) > 60) {
                // Removing the pending continue before re-posting makes a burst of scroll callbacks
                // advance only once, 100 ms after the last big one. distanceX and distanceY are
                // pixels since the previous onScroll, not since the gesture began.
                mHandler.removeCallbacks(continueRunnable);
                mHandler.postDelayed(continueRunnable, 100);
            }
            // Returning true marks every scroll as handled, big or small.
            return true;
        }
    }

    /**
     * A single shared instance, so removeCallbacks in onScroll can find and cancel the one pending
     * post.
     */
    Runnable continueRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes null as the view; onContinueClick never reads it.
            onContinueClick(null);
        }
    };

    @Click(R.id.continueBtn)
    public void onContinueClick(View v) {
        // The step is read from the title itself. A call while the horizontal text shows moves to
        // swipe-up; the next call finishes and hides.
        if (title.getText().equals(getContext().getString(R.string.popover_swipe_horizontally_text))) {
            badge.setImageResource(R.drawable.badge_swipe_up);
            title.setText(R.string.popover_swipe_up_text);
        } else {
            mPreferences.tutorialSeen().put(true);
            mContainer.hide();
        }
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void onShow() {

    }
}
