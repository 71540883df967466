// Stand-in for the ad service's banner size; the stand-in AdView shows no banner.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Discards width and height, which the real AdSize keeps.
     */
    public AdSize(int width, int height) {
    }
}
