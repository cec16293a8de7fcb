// Stand-in for the ad service's banner view: it shows no ad content and only logs the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the real check that the ad size and unit ID are set first.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd banner");
    }
}
