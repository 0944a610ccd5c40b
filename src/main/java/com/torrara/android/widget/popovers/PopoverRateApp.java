/*
 * Asks the user to rate the app and records the answer through RateAppPopup. Yes and no both call
 * disableDialog, later calls skipDialog, and every button then hides the container. Tapping the
 * container view hides it without recording anything, so the prompt's state is left as it was.
 */
package com.torrara.android.widget.popovers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torrara.android.R;
import com.torrara.android.events.OttoBus;
import com.torrara.android.widget.RateAppPopup;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.popover_rate_app)
public class PopoverRateApp extends PopoverContent {

    @Bean
    OttoBus bus;
    @Bean
    RateAppPopup mRateAppPopup;

    private Context mContext;
    private PopoverContainer mContainer;

    public PopoverRateApp(Context context) {
        super(context);
        mContext = context;
    }

    @Click(R.id.container)
    void onClose(View v) {
        mContainer.hide();
    }

    @Click(R.id.yesButton)
    void onRateButtonClick(View v) {
        // Disabled before the store is opened, so the answer counts even if no store app is found.
        mRateAppPopup.disableDialog();
        try {
            // The market scheme opens the app's listing in a store app when one is installed.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torrara.android")));
        } catch (ActivityNotFoundException e) {
            // No app store on the device: the prompt just closes.
        }
        mContainer.hide();
    }

    @Click(R.id.laterButton)
    void onLaterButtonClick(View v) {
        mRateAppPopup.skipDialog();
        mContainer.hide();
    }

    @Click(R.id.noButton)
    void onNoButtonClick(View v) {
        mRateAppPopup.disableDialog();
        mContainer.hide();
    }

    @Override
    public PopoverContent getView() {
        return this;
    }

    @Override
    public void setContainer(PopoverContainer container) {
        mContainer = container;
    }

    @Override
    public void onShow() {

    }
}
