/*
 * Horizontal pager on top of HorizontalScrollView that lays its pages side by side in one inner
 * LinearLayout and snaps to one page at a time. A gesture's raw X is taken at its first MOVE and
 * again at UP or CANCEL; if the distance is large enough the position moves one page forward or
 * back. The target scroll X is worked out from the first page's width, the page offset and the
 * position, kept in mScrollTo, smoothly scrolled to and set again after every layout. Pages can
 * loop forward with a modulo, and a Handler can advance one page after a delay, which any touch or
 * scroll cancels.
 */
package com.torrara.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torrara.android.R;
import com.torrara.android.util.Utils;

@SuppressLint("ClickableViewAccessibility")
public class HorizontalPagerGuessWho extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * A swipe must cover more than one sixth of the page width, e.g. 100 px for a 600 px page.
     */
    private static final int SWIPE_PAGE_ON_FACTOR = 6;
    /**
     * Last computed target X; onLayout scrolls back to it after each layout pass.
     */
    private int mScrollTo = 0;
    private float mCurrentScrollX;
    private boolean mIsInfinitelyLooping;
    private int mPageOffset;
    private float mPrevScrollX = 0f;
    private GestureDetector mGestureDetector;
    /**
     * True until the first MOVE of a gesture records its start X; changePage sets it back to true
     * for the next gesture.
     */
    private boolean mStart = true;
    private LinearLayout mPagesContainer;
    private int mCurrentPosition = 0;
    private Handler mHandler;
    private HorizontalPagerListener mListener;
    
    Runnable nextPageRunnable = new Runnable() {
		@Override
		public void run() {
			nextPage();
		}
	};  
		
	public interface HorizontalPagerListener {
		void onPageChanged(int position);
	}
    
    public HorizontalPagerGuessWho(Context context) {
        super(context);
        init();
    }
    
    public HorizontalPagerGuessWho(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        mHandler = new Handler();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setHorizontalScrollBarEnabled(false);
        mGestureDetector = new GestureDetector(getContext(), this);
        setOnTouchListener(this);

        // Integer division comes first, e.g. a 50 px margin gives 50 / 4 = 12, then 36 px of
        // padding on each side.
        int firstPageMargin = getContext().getResources().getDimensionPixelSize(R.dimen.guessWhoProfileMargin)/4 * 3;
        mPagesContainer = new LinearLayout(getContext());
        mPagesContainer.setPadding(firstPageMargin, 0, firstPageMargin, 0);
        addView(mPagesContainer);
    }
    
    public void setListener(HorizontalPagerListener listener) {
    	mListener = listener;
    }
    
    public void setInfinitelyLooping(boolean val) {
        mIsInfinitelyLooping = val;
    }
    
    public void addPage(View view) {
        mPagesContainer.addView(view);
    }

    /**
     * GuessWhoProfileCardView pages have their listeners cleared before removal; other child views
     * are only removed.
     */
    public void removePages() {
        for(int i=0; i < mPagesContainer.getChildCount(); i++) {
            if(mPagesContainer.getChildAt(i) instanceof GuessWhoProfileCardView) {
                ((GuessWhoProfileCardView)mPagesContainer.getChildAt(i)).clearListeners();
            }
        }
        mPagesContainer.removeAllViews();
    }
    
    public int getCount() {
        return mPagesContainer.getChildCount();
    }

    /**
     * Uses the first page's measured width, which is 0 before the first measure pass. With no
     * pages it falls back to Utils.getScreenWidthPx().
     */
    public int getPageWidth() {
        return mPagesContainer.getChildAt(0) != null
                ? mPagesContainer.getChildAt(0).getMeasuredWidth()
                : Utils.getScreenWidthPx(getContext());
    }

    public void setPageOffset(int offset) {
        this.mPageOffset = offset;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        // Every gesture callback in this class returns false, so events normally fall through to
        // the switch below.
        if (mGestureDetector.onTouchEvent(event))
            result = true;
        else {
            // Returning true for UP and CANCEL consumes them, so the scroll view's own handling of
            // the release is skipped and only the snap runs; DOWN and MOVE return false so it
            // still drags the content.
            Boolean returnValue = false;
            int x = (int) event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    returnValue = changePage(x);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    returnValue = changePage(x);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStart) {
                        mPrevScrollX = x;
                        mStart = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels any pending auto-advance.
                    mHandler.removeCallbacks(nextPageRunnable);
                    break;
            }
            result = returnValue;
        }
        return result;
    }

    private Boolean changePage(int x) {
        mHandler.removeCallbacks(nextPageRunnable);
        // A gesture without a MOVE, such as a tap, starts where it ends.
        if (mStart) {
            mPrevScrollX = x;
        }
        mStart = true;
        mCurrentScrollX = x;
        // Example: page width 600 gives a minimum of 100; a drag from X 500 to X 350 differs by
        // 150, so the pager moves forward one page.
        int minSwipeDistance = getPageWidth() / SWIPE_PAGE_ON_FACTOR;
        if (mPrevScrollX - mCurrentScrollX > minSwipeDistance) {
            if(hasNextPage() && getCount() > 0) {
                // With looping on and 3 pages, position 2 wraps to 0; without looping hasNextPage
                // stops at the last index.
                mCurrentPosition = (mCurrentPosition + 1) % getCount();
                if(mListener != null) mListener.onPageChanged(mCurrentPosition);
            }
        } else if (mCurrentScrollX - mPrevScrollX > minSwipeDistance) {
            // Moving back never wraps, even when looping, and stops at 0.
            if(mCurrentPosition > 0) {
                mCurrentPosition--;
                if(mListener != null) mListener.onPageChanged(mCurrentPosition);
            }
        }

        // The snap runs even without a page change, so a short drag springs back to the current
        // page.
        calcScrollTo();
        scrollSmoothlyTo(mScrollTo, 0);
        return true;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        calcScrollTo();
        scrollSmoothlyTo(mScrollTo, 0);
        // A listener must be set before this is called, since it is used without a null check.
        mListener.onPageChanged(mCurrentPosition);
    }

    public void scrollSmoothlyTo(int x, int y) {
        // The arguments are ignored and mScrollTo is used, so calcScrollTo must run before this.
        super.smoothScrollTo(mScrollTo, 0);
    }

    public int getCurrentPosition() {
	return mCurrentPosition;
    }
    
    private boolean hasNextPage () {
        return mIsInfinitelyLooping || mCurrentPosition < getCount() - 1;
    }
    
    private void calcScrollTo() {
        // Example: page width 600, offset 40, position 2 gives 1200 - 80 = 1120.
        mScrollTo = getPageWidth() * mCurrentPosition - mPageOffset * mCurrentPosition;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(mScrollTo, 0);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A user scroll also cancels the pending auto-advance.
		mHandler.removeCallbacks(nextPageRunnable);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

    public void nextPage() {
        mHandler.removeCallbacks(nextPageRunnable);
        if(hasNextPage()) {
            if(getCount()>0) {
                mCurrentPosition = (mCurrentPosition + 1) % getCount();
                calcScrollTo();
                scrollSmoothlyTo(mScrollTo, 0);
                mListener.onPageChanged(mCurrentPosition);
            }
        }
    }

	public void nextPageDelayed() {
		// Each call posts another run, but nextPage removes all pending ones first, so only the
		// earliest fires.
		mHandler.postDelayed(nextPageRunnable, 1000L);
	}
    
    /**
     * Removes the page from the inner container, not from this scroll view, and moves the current
     * position back by one when the removed page was at or before it, but never below 0.
     */
    @Override
    public void removeView(View view) {
        int index = mPagesContainer.indexOfChild(view);
    	mPagesContainer.removeView(view);
        if (index >= 0 && index <= mCurrentPosition && mCurrentPosition > 0)
            mCurrentPosition--;
        calcScrollTo();
        // Jumps to the new target without animation.
        scrollTo(mScrollTo, 0);
    }
}
