/*
 * Adds wiring to RateAppPopup: each instance gets a new Preferences_ and the shared OttoBus_ for
 * its context, and every showRateDialog call is moved onto the main thread. getInstance_ always
 * builds a new object, and rebind lets a caller point it at another context.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrara.android.events.OttoBus_;
import com.torrara.android.storage.Preferences_;

public final class RateAppPopup_
        extends RateAppPopup
{

    private Context context_;
    /**
     * Bound to the main looper, so a post from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private RateAppPopup_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static RateAppPopup_ getInstance_(Context context) {
        return new RateAppPopup_(context);
    }

    private void init_() {
        mPreferences = new Preferences_(context_);
        bus = OttoBus_.getInstance_(context_);
    }

    /**
     * Replaces the context and rebuilds both the preferences and the bus lookup for the new
     * context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showRateDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The qualified super call reaches the parent's dialog code; calling this override
                // again would only post another Runnable.
                RateAppPopup_.super.showRateDialog();
            }

        }
        );
    }

}
