// Stand-in for the Google Mobile Ads SDK: no ads are served here, so no callback comes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
