// Stand-in for the ad service's listener; this stand-in loads no ads, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
