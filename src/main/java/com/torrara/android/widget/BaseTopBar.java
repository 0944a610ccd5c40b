/*
 * Abstract top bar that moves a page indicator under tab buttons supplied by subclasses and shows
 * badge counts on their games and chat tickers. The indicator can follow a swipe, jump to a page,
 * or animate there, and each of these records the page in currentPage so later calls know where
 * the indicator sits. Badge counts are kept in fields so the increase methods add one to the last
 * value set.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseTopBar extends RelativeLayout {
    /**
     * -1 means no page yet, so the first initIndicator call always places the indicator.
     */
    private int currentPage = -1;
    private int mGamesCount = 0;
    private int mNewMessagesCount;

    public BaseTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract View getButton(int pos);

    abstract View getIndicator();

    public abstract TextView getGamesTicker();

    /**
     * Moves and resizes the indicator along with a swipe between the first and the second page.
     *
     * @param positionOffset
     * @param position
     */
    public void moveIndicator(float positionOffset, int position) {

        if (position == 0) {
            // It's swipe action between 1 and 2 position

            int totalWidth = this.getButton(position + 1).getLeft() - this.getButton(position).getLeft();
            // Translation runs linearly from the first button's left edge to the second's: with
            // lefts 0 and 120 and offset 0.5 it is 60.
            ViewHelper.setTranslationX(this.getIndicator(), this.getButton(position).getLeft() + totalWidth * positionOffset);

            int currentWidth = this.getButton(position).getMeasuredWidth();
            int nextWidth = this.getButton(position + 1).getMeasuredWidth();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getIndicator().getLayoutParams();
            // Width blends from the current button's width to the next one's: widths 100 and 60 at
            // offset 0.5 give 100 - 40 * 0.5 = 80.
            lp.width = (int) (currentWidth - (currentWidth - nextWidth) * positionOffset);
            this.getIndicator().setLayoutParams(lp);

            // Records page 0 during the swipe, so a following initIndicator(0) does nothing and
            // animateIndicator starts from the first button.
            currentPage = position;
        }

    }

    /**
     * Places the indicator on the given page without animation.
     *
     * @param page
     */
    public void initIndicator(int page) {
        if (currentPage != page) { // If indicator isn't already on target page - do the thing

            ViewHelper.setTranslationX(this.getIndicator(), this.getButton(page).getLeft());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getIndicator().getLayoutParams();
            lp.width = this.getButton(page).getMeasuredWidth();
            this.getIndicator().setLayoutParams(lp);

            currentPage = page;
        }
    }

    /**
     * Stretches the indicator while moving it to the new page.
     *
     * @param page
     */
    public void animateIndicator(int page) {
        if (currentPage != page) { // If indicator isn't already on target page - do the thing

            // The animation starts from the button of currentPage, so the indicator must already
            // have been placed by initIndicator or moveIndicator.
            int fromTitleLength = this.getButton(currentPage).getWidth();
            int toTitleLength = this.getButton(page).getWidth();

            int startX = this.getButton(currentPage).getLeft();
            int endX = this.getButton(page).getLeft();

            int positionAdjustment = 0; // It's used to compensate different titles size while in animation

            float startScale = 0;
            float endScale = 0;

            // Scale between the widths of both buttons, the wider one is scale 1
            if (fromTitleLength > toTitleLength) {
                startScale = 1;
                endScale = (float) toTitleLength / fromTitleLength;

                // Example: going from a 100 px button to a 60 px one gives start scale 1, end
                // scale 0.6 and an adjustment of 20, so endX moves 20 px left; scaleX shrinks the
                // view around its centre by default, so half the width difference is taken off the
                // x position.
                positionAdjustment = (fromTitleLength - toTitleLength) / 2;
                endX -= positionAdjustment;
            } else {
                startScale = (float) fromTitleLength / toTitleLength;
                endScale = 1;

                positionAdjustment = (toTitleLength - fromTitleLength) / 2;
                startX -= positionAdjustment;
            }

            // Do the movement itself
            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(this.getIndicator(), "translationX", startX, endX),
                    ObjectAnimator.ofFloat(this.getIndicator(), "scaleX", startScale, endScale)
            );

            // Both animators run for 200 ms; currentPage is updated at once, not when the
            // animation ends.
            animatorSet.setDuration(200).start();

            currentPage = page;
        }
    }

    public void setNewGamesCount(int gamesCount) {
        mGamesCount = gamesCount;
        if (getGamesTicker() != null) {
            if (gamesCount > 0) {
                getGamesTicker().setVisibility(View.VISIBLE);
                String val = String.valueOf(gamesCount);
                // Counts above 9 show as 9+; zero or a negative count hides the badge, and the
                // count is stored even when no ticker exists.
                if(gamesCount > 9) {
                    val = "9+";
                }
                getGamesTicker().setText(val);
            } else {
                getGamesTicker().setVisibility(View.GONE);
            }
        }
    }
    public void setNewMessagesCount(int messagesCount) {

        mNewMessagesCount = messagesCount;
        if (getChatTicker() != null) {
            if (messagesCount > 0) {
                getChatTicker().setVisibility(View.VISIBLE);
                String val = String.valueOf(messagesCount);
                if(messagesCount > 9) {
                    val = "9+";
                }
                getChatTicker().setText(val);
            } else {
                getChatTicker().setVisibility(View.GONE);
            }
        }
    }
    /**
     * Adds one to the last count set through setNewGamesCount, so a 9 becomes 10 and the badge
     * reads 9+.
     */
    public void increaseGamesCount() {
        mGamesCount++;
        setNewGamesCount(mGamesCount);
    }

    public void increaseMessageCount() {
        mNewMessagesCount++;
        setNewMessagesCount(mNewMessagesCount);
    }

    abstract public TextView getChatTicker();
}
