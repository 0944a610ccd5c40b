// Stands in for ActionBar-PullToRefresh's PullToRefreshLayout: pulling down while every child is
// scrolled to its top starts a refresh, which tells the listener and shows a plain "Refreshing..."
// strip at the top until setRefreshComplete.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	/**
	 * How far down, in dp, a pull must go to start a refresh.
	 */
	private static final int PULL_DP = 64;

	private final int mPullDistance;
	private OnRefreshListener mListener;
	private TextView mIndicator;
	private boolean mRefreshing;
	private float mDownY = Float.NaN;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = Math.round(PULL_DP * getResources().getDisplayMetrics().density);
	}

	void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshComplete() {
		mRefreshing = false;
		if (mIndicator != null) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pulled(event);
	}

	/**
	 * The list inside claims a drag after a few pixels; while a pull may still start a refresh the
	 * layout keeps seeing the gesture, and only the layouts above it are told.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		if (Float.isNaN(mDownY)) {
			super.requestDisallowInterceptTouchEvent(disallowIntercept);
		} else if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	/**
	 * Reached when no child takes the gesture; it is kept so a pull over empty space still
	 * counts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pulled(event);
		return true;
	}

	/**
	 * True once the gesture has gone far enough down to start a refresh.
	 */
	private boolean pulled(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = !mRefreshing && childrenAtTop() ? event.getY() : Float.NaN;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!Float.isNaN(mDownY) && event.getY() - mDownY > mPullDistance) {
					mDownY = Float.NaN;
					startRefresh();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = Float.NaN;
				break;
		}
		return false;
	}

	private boolean childrenAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mIndicator && child.getVisibility() == View.VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	private void startRefresh() {
		mRefreshing = true;
		if (mIndicator == null) {
			mIndicator = new TextView(getContext());
			mIndicator.setText("Refreshing...");
			mIndicator.setTextColor(Color.WHITE);
			mIndicator.setBackgroundColor(Color.DKGRAY);
			mIndicator.setGravity(Gravity.CENTER);
			addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		mIndicator.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefreshStarted(this);
		}
	}
}
