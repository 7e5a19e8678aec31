/*
 * Stand-in for Google Mobile Ads' banner (the ad service is not rebuilt here): a plain, empty view
 * that takes an ad request, shows nothing and takes no height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    /**
     * Does nothing, while Google Mobile Ads fetches a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
