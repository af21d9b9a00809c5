// Stand-in for the Google Mobile Ads SDK's banner size: it carries nothing, since no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationBannerAdSizeWithWidth(Context context, int width) {
        return new AdSize();
    }

    /**
     * The width is ignored here; the SDK derives the banner's height from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
