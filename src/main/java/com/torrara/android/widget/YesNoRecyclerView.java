/*
 * Horizontal profile pager that turns swipes into page changes. onTouch first offers each event to
 * a gesture detector. Otherwise the first MOVE of a gesture records its start X, and UP or CANCEL
 * hands the end X to changePage. changePage moves mCurrentPosition forward or back, and
 * setCurrentPosition clamps it, tracks the furthest position, starts the next game past the end
 * and scrolls. setListener must be called before any page change, since listener calls are not
 * null-checked.
 */
package com.torrara.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torrara.android.app.models.Profile;
import com.torrara.android.widget.adapters.YesNoRecyclerAdaper;
import com.torrara.android.widget.interfaces.YesNoGestureListener;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@SuppressLint("ClickableViewAccessibility")
@EViewGroup
public class YesNoRecyclerView extends RecyclerView implements View.OnTouchListener {
    private GestureDetector mGestureDetector;

    @DimensionPixelSizeRes
    int guessWhoProfileMargin;

    @DimensionPixelSizeRes
    int gameProfileLikeDistance;

    protected boolean isSnapping;
    int currentPage = 0;

    /**
     * mPrevScrollX is the raw X where the current gesture began, and mStart stays true until that
     * gesture's first MOVE is seen.
     */
    private float mPrevScrollX = 0;
    private int mCurrentScrollX;
    private boolean mStart = true;

    private int mCurrentPosition = 0;
    /**
     * Furthest position reached so far, used to limit how far back a swipe may go.
     */
    private int mMaxPosition;

    public interface IYesNoRecycleListener {
        void onPageChanged();
        void onPageChangedBack();
        void startNextGame();
        void onSkip();
        void checkGuessWho();
    }

    private IYesNoRecycleListener mListener;

    public YesNoRecyclerView(Context context) {
        super(context);
        init();
    }

    public YesNoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YesNoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The anonymous listener overrides nothing, so detection follows YesNoGestureListener as
        // it stands.
        mGestureDetector = new GestureDetector(getContext(), new YesNoGestureListener() {

        });
        setOnTouchListener(this);
    }

    public void setListener(IYesNoRecycleListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        // When the detector reports the event as handled, it is consumed and no paging happens.
        if (mGestureDetector.onTouchEvent(event))
            ret = true;
        else {
            // Raw screen X, so the value does not shift while the list itself scrolls.
            int finalXPosition = (int) event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    ret = changePage(finalXPosition);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStart) {
                        mPrevScrollX = finalXPosition;
                        mStart = false;
                    }
                    break;
                // A cancelled gesture is settled like a release, so the list never stays between
                // pages.
                case MotionEvent.ACTION_CANCEL:
                    ret = changePage(finalXPosition);
                    break;
            }
        }

        return ret;
    }

    private Boolean changePage(int finalXPosition) {
        Boolean ret;
        // With no adapter, or no profile at the position, the event is consumed and nothing
        // changes.
        if (getCurrentProfile() == null)
            ret = true;
        else {
            // A gesture without a MOVE, such as a tap, starts where it ends.
            if (mStart) {
                mPrevScrollX = finalXPosition;
            }
            // Re-arms the start flag so the next gesture records a fresh start X.
            mStart = true;
            mCurrentScrollX = finalXPosition;
            int minSwipeDistance = 50;
            // Example: start 400, end 300 gives 100 > 50, so the view moves forward; start 300,
            // end 330 gives 30, so nothing changes.
            if (mPrevScrollX - mCurrentScrollX > minSwipeDistance) { // scrolling left (viewing next profiles)
                // A locked profile still advances the position, but onSkip is not called for it.
                if (!getCurrentProfile().isLocked()) {
                    mListener.onSkip();
                }
                mCurrentPosition++;
            } else if (mCurrentScrollX - mPrevScrollX > minSwipeDistance &&
                    mMaxPosition - mCurrentPosition < 3) { //go back (in less than three positions from the last one).
                mCurrentPosition--;
                mListener.onPageChangedBack();
            }

            // Runs even for a short swipe, which re-scrolls to the same position and still fires
            // onPageChanged.
            setCurrentPosition(mCurrentPosition);

            mListener.onPageChanged();
            ret = true;
        }
        return ret;
    }

    /**
     * The maximum is raised before clamping. A negative position becomes 0. With 10 items,
     * position 10 resets to 0 and calls startNextGame. Any multiple of 5, including that reset 0,
     * also calls checkGuessWho.
     */
    private void setCurrentPosition(int newPosition) {
        mCurrentPosition = newPosition;
        if (mCurrentPosition > mMaxPosition) {
            mMaxPosition = mCurrentPosition;
        }
        if (mCurrentPosition < 0)
            mCurrentPosition = 0;
        else if (getAdapter() != null && mCurrentPosition >= getAdapter().getItemCount()) {
            resetPositions();
            mListener.startNextGame();
        }
        if (mCurrentPosition % 5 == 0) {
            mListener.checkGuessWho();
        }

        smoothScrollToPosition(mCurrentPosition);
    }

    public void resetPositions() {
        mCurrentPosition = 0;
        mMaxPosition = 0;
    }

    /**
     * Advances one page without the swipe checks and without calling onSkip.
     */
    public void nextPage() {
        mCurrentPosition++;
        setCurrentPosition(mCurrentPosition);
        mListener.onPageChanged();
    }


    public Profile getCurrentProfile() {
        // Any adapter set here must be a YesNoRecyclerAdaper, or the cast throws.
        YesNoRecyclerAdaper yesNoRecyclerAdaper = (YesNoRecyclerAdaper) getAdapter();
        return yesNoRecyclerAdaper != null ? yesNoRecyclerAdaper.getItem(mCurrentPosition) : null;
    }

    public void setCurrentLiked() {
        setCurrentProfileNotice(Profile.LIKE);
    }

    public void setCurrentSkipped() {
        setCurrentProfileNotice(Profile.SKIP);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Searches only the attached children and marks the first card holding the current profile; if
     * that card is not attached, nothing is marked. Each child must be a
     * GuessYesNoProfileCardView.
     */
    private void setCurrentProfileNotice(int gameProfileNotice) {
        Profile currentProfile = getCurrentProfile();
        for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
            GuessYesNoProfileCardView profileView = (GuessYesNoProfileCardView)getLayoutManager().getChildAt(i);
            if (profileView.has(currentProfile)) {
                profileView.setNotice(gameProfileNotice, true);
                break;
            }
        }
    }

    public void nextPageDelayed() {
        // The Handler is bound to the calling thread's looper, so call this from a looper thread;
        // the page advances 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YesNoRecyclerView.this.nextPage();
            }
        }, 500);
    }

}
