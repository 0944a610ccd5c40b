// Stands in for the Google Mobile Ads PublisherInterstitialAd: loads on the main thread's next
// turn, then show() puts up a plain full-screen placeholder with the word "Ad" and a Close
// button. Every show is recorded in SHOWN.
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublisherInterstitialAd {

	/**
	 * The ad unit id of every interstitial shown, in order.
	 */
	public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());

	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded;

	public PublisherInterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Completes after the caller's turn, as a real load does, so a listener set just after
	 * loadAd still hears onAdLoaded.
	 */
	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setBackgroundColor(Color.rgb(0x42, 0x85, 0xf4));
		TextView word = new TextView(mContext);
		word.setText("Ad");
		word.setTextColor(Color.WHITE);
		word.setTextSize(48);
		content.addView(word);
		Button close = new Button(mContext);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(close);
		dialog.setContentView(content);
		dialog.show();
		mLoaded = false;
		SHOWN.add(mAdUnitId);
	}
}
