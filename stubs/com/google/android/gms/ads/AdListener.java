// Stand-in for Mobile Ads' AdListener (the ads SDK is not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
