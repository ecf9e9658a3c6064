// Stand-in for Mobile Ads' AdRequest (the ads SDK is not rebuilt).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
