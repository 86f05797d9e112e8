// Stands in for Google Mobile Ads' AdListener: a plain stand-in (accepts the calls, never loads, shows no ad).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
