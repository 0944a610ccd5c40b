/*
 * Builds AdsManager instances: each getInstance_ call returns a new object whose preferences,
 * cache manager and bus are filled by init_ right after the superclass constructor, and rebind
 * reruns that wiring against a new Context.
 */
package com.torrara.android.widget;

import android.content.Context;

import com.torrara.android.events.OttoBus_;
import com.torrara.android.storage.CacheManager_;
import com.torrara.android.storage.Preferences_;

public final class AdsManager_ extends AdsManager {
    private Context context_;

    private AdsManager_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static AdsManager_ getInstance_(Context context) {
        return new AdsManager_(context);
    }

    private void init_() {
        mPreferences = new Preferences_(context_);
        mCacheManager = CacheManager_.getInstance_(context_);
        bus = OttoBus_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
