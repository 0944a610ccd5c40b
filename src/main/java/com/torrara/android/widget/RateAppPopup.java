/*
 * Decides when to show the rate-app popover from stored preferences: a disabled flag, a call time
 * in Unix seconds and a call count. needToShow waits until more than a day has passed since the
 * stored time and then shows with a chance that grows with the count, storing the current time
 * whenever it says yes. skipDialog moves the stored time into the future and disableDialog turns
 * the check off for good. Showing posts a popover event on the bus on the UI thread.
 */
package com.torrara.android.widget;

import android.content.Context;

import com.torrara.android.events.OttoBus;
import com.torrara.android.events.ShowPopoverEvent;
import com.torrara.android.storage.Preferences_;
import com.torrara.android.widget.popovers.PopoverRateApp_;

import java.util.Random;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RateAppPopup {
    public Context mContext;
    @Bean
    OttoBus bus;
    @Pref
    public Preferences_ mPreferences;

    public RateAppPopup(Context c) {
        mContext = c;
        mPreferences = new Preferences_(c);
    }

    public void checkAndShow() {
        if(needToShow()) {
            // Any exception while showing is swallowed, after needToShow has already stored the
            // new call time.
            try {
                showRateDialog();
            } catch(Exception e) {

            }
        }
    }

    private Boolean needToShow() {
        Boolean dialogDisabled = mPreferences.rateUsDialogDisabled().get();
        if(!dialogDisabled) {
            Long dialogCallTime = mPreferences.rateUsDialogCallTime().get();
            Long currentUnixTime = currentUnixTime();
            // A stored 0 means no time yet; the first check stores now, and the one-day wait below
            // then returns false.
            if(dialogCallTime==0) {
                mPreferences.rateUsDialogCallTime().put(currentUnixTime);
                dialogCallTime = currentUnixTime;
            }
            // 86400 seconds is one day; e.g. stored 1000 and now 87400 still returns false, while
            // now 87401 goes on.
            Long incDay = dialogCallTime + 86400;
            if(incDay >= currentUnixTime) return false;
            Integer dialogCalledTimes = mPreferences.rateUsDialogCalledTimes().get();
            Random r = new Random();
            Boolean showDialog = false;
            // A count of up to 5 shows with a 1 in 3 chance, 6 to 9 with 1 in 2, and 10 or more
            // every time.
            if(dialogCalledTimes <= 5) {
                Integer randomInt = r.nextInt(3) + 1; //0-2+1
                if(randomInt == 3) showDialog = true;
            } else if(dialogCalledTimes <= 9) {
                Integer randomInt = r.nextInt(2) + 1;
                if(randomInt == 2) showDialog = true;
            } else {
                showDialog = true;
            }
            if(showDialog) {
                // The one-day wait restarts only when the popover is going to show.
                mPreferences.rateUsDialogCallTime().put(currentUnixTime);
                return true;
            }
        }
        return false;
    }

    private long currentUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    public void skipDialog() {
        // 1296000 seconds is 15 days; with the one-day wait, the popover can next show only after
        // more than 16 days.
        Long postponedCallTime = currentUnixTime() + 1296000;
        mPreferences.rateUsDialogCallTime().put(postponedCallTime);
    }

    public void disableDialog() {
        mPreferences.rateUsDialogDisabled().put(true);
    }

    @UiThread
    public void showRateDialog() {
        bus.post(new ShowPopoverEvent(PopoverRateApp_.build(mContext)));
    }
}
