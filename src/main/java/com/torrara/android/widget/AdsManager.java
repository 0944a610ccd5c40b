/*
 * Decides when banner and interstitial ads appear, skipping both for a VIP profile read from the
 * cache. Banner calls either load a plain AdRequest into a given AdView or collapse it.
 * Interstitial pacing keeps a page-view counter and the last interstitial time in shared
 * preferences, so the pacing survives restarts. checkAndShowFullAd counts views and calls show(),
 * which resets both stored values and displays the ad only after its listener reports it loaded.
 */
package com.torrara.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;
import com.torrara.android.storage.CacheManager;
import com.torrara.android.storage.Preferences_;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class AdsManager {
    /**
     * After show() resets the counter to 0, the fifth checkAndShowFullAd call raises it to 5 and
     * can trigger the next interstitial.
     */
    private static final int FULL_AD_PAGE_VIEWS = 5;
    /**
     * 5 * 60 * 1000 = 300000 ms, that is five minutes between interstitials.
     */
    private static final long FULL_AD_INTERVAL_MILLIS = 5 * 60 * 1000L;

    @Bean
    OttoBus bus;

    @Bean
    CacheManager mCacheManager;


    @Pref
    public Preferences_ mPreferences;

    public Context mContext;

    public AdsManager(Context context) {
        mContext = context;
        mPreferences = new Preferences_(context);
    }

    public void showBottomAd(AdView adView) {
        if (adView != null) {
            try {
                if (!isVip()) {
                    AdRequest adRequest = getBottomAd();
                    if (adRequest != null) {
                        adView.setVisibility(View.VISIBLE);
                        adView.loadAd(adRequest);
                    }
                } else {
                    // VIP users get the banner collapsed instead of loaded.
                    hideBottomAd(adView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts a page view. A non-VIP user gets the interstitial once FULL_AD_PAGE_VIEWS pages were
     * viewed since the last one and FULL_AD_INTERVAL_MILLIS have passed since it was called; a VIP
     * user never does.
     */
    public void checkAndShowFullAd() {
        if (!isVip()) {
            // The counter is stored before the check, so the view that reaches the threshold is
            // itself counted.
            setPageViews(getPageViews() + 1);
            if (getPageViews() >= FULL_AD_PAGE_VIEWS && System.currentTimeMillis() - getLastCalledTime() >= FULL_AD_INTERVAL_MILLIS) {
                show();
            }
        }
    }

    public void hideBottomAd(AdView adView) {
        if (adView != null) {
            try {
                // The cast needs the AdView to sit in a RelativeLayout; any other params type
                // throws, and the catch below only logs it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                // Zero height and margins collapse the banner's space while leaving its visibility
                // untouched.
                params.height = 0;
                params.setMargins(0, 0, 0, 0);
                adView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPageViews(Integer pageViews) {
        mPreferences.viewsWithoutInterstitialAds().put(pageViews);
    }

    private Integer getPageViews() {
        return mPreferences.viewsWithoutInterstitialAds().get();
    }

    private void setCurrentCallTime() {
        Long currentTime = System.currentTimeMillis();
        mPreferences.lastInterstitialAdsCallTime().put(currentTime);
    }

    private Long getLastCalledTime() {
        return mPreferences.lastInterstitialAdsCallTime().get();
    }

    private Boolean isVip() {
        return mCacheManager.readMyProfile().isVip();
    }

    private AdRequest getBottomAd() {
        return new AdRequest.Builder().build();
    }

    private PublisherInterstitialAd getFullAd() {
        PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(mContext);
        // The unit id comes from the admob_full string resource, and loading starts here, before
        // show() attaches its listener.
        interstitialAd.setAdUnitId(mContext.getString(R.string.admob_full));

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

        return interstitialAd;
    }

    public void show() {
        final PublisherInterstitialAd interstitialAd = getFullAd();
        if (interstitialAd != null) {
            // Time and counter are reset as soon as the load is requested, not when the ad is
            // displayed, so a load that never completes still restarts the pacing.
            setCurrentCallTime();
            setPageViews(0);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }
}
