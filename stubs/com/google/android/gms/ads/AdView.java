// Stands in for the Google Mobile Ads banner AdView: loadAd shows a plain placeholder strip with
// the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0x42, 0x85, 0xf4));
		banner.setGravity(Gravity.CENTER);
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
