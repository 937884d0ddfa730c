// Stand-in for the mobile ads SDK's AdListener: load events of a native ad loader (no-op defaults).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
