package com.torrara.android.widget.interfaces;

import android.view.GestureDetector;

/**
 * Gesture listener of the yes/no card pager. Every callback reports the gesture as not handled,
 * so YesNoRecyclerView does its own paging from the raw touch events.
 */
public class YesNoGestureListener extends GestureDetector.SimpleOnGestureListener {
}
