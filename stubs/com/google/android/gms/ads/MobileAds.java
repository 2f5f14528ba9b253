// Stand-in for the Google Mobile Ads SDK: no ad network behind it; an ad loads a second after it is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static boolean sAppMuted;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * Only stored here; the SDK mutes its video ads.
     */
    public static void setAppMuted(boolean muted) {
        sAppMuted = muted;
    }
}
