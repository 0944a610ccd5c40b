/*
 * Fades views in and out with alpha animations, setting their visibility at the start or end of
 * the fade, either at once or after a delay posted to a Handler.
 */
package com.torrara.android.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

    public static void fadeIn(final View view, int duration) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(duration);
        // The view becomes visible when the fade starts, so the fade from alpha 0 is actually
        // drawn, and visibility is set again at the end so the view stays shown.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

        });
        view.startAnimation(fadeInAnimation);
    }

    public static void fadeIn(final View view) {
        fadeIn(view, 200);
    }

    public static void fadeOut(final View view) {
        // Fixed at 200 ms, the same as the one-argument fadeIn.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // An AlphaAnimation does not change the view's own alpha, so without GONE the view
            // would reappear fully opaque after the fade; GONE also removes it from layout.
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

        });
        view.startAnimation(fadeOutAnimation);
    }

    public static void fadeInDelayed(final View view, int time) {
        // new Handler() binds to the calling thread's Looper, so these delayed helpers must be
        // called from a thread that has one, normally the main thread; time is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.fadeIn(view);
            }
        }, time);
    }

    public static void fadeOutDelayed(final View view, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.fadeOut(view);
            }
        }, time);
    }

    public static void setVisibilityDelayed(final View view, final int visibility, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        }, time);
    }
}
