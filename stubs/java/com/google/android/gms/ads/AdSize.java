// Stands in for Google Mobile Ads' AdSize: a plain stand-in (accepts the calls, never loads, shows no ad).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
