// Stand-in for the Google Mobile Ads SDK: no ad network behind it; an ad loads a second after it is asked for.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean mLoaded;

    /**
     * The unit id is ignored, unlike in the SDK.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            mLoaded = true;
            callback.onRewardedAdLoaded();
        }, AdRequest.LOAD_MILLIS);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** The video plays to its end at once; the ad is then used up. */
    public void show(Activity activity, RewardedAdCallback callback) {
        mLoaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem());
        callback.onRewardedAdClosed();
    }
}
