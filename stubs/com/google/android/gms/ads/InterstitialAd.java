// Stand-in for the Google Mobile Ads SDK: no ad network behind it; an ad loads a second after it is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the SDK loads ads for this unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> mLoaded = true, AdRequest.LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** The ad shows and is closed at once. */
    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
