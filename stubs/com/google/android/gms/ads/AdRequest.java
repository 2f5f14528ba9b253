// Stand-in for the Google Mobile Ads SDK: no ad network behind it; an ad loads a second after it is asked for.
package com.google.android.gms.ads;

public final class AdRequest {
    /** How long an ad takes to load, as a network answer would. */
    public static final long LOAD_MILLIS = 1000;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
