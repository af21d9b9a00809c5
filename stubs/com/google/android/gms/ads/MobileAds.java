// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it contacts no
// server and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * The listener is never called here, unlike the SDK, which calls it once initialization
     * completes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
