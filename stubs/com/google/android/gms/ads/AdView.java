/*
 * STAND-IN for the ads library's banner, which no registry serves. It fetches nothing: once
 * loaded it shows a plain box marked "Ad".
 */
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
		TextView box = new TextView(getContext());
		box.setText("Ad");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.BLACK);
		box.setBackgroundColor(Color.LTGRAY);
		box.setMinHeight(Math.round(50 * getResources().getDisplayMetrics().density));
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
