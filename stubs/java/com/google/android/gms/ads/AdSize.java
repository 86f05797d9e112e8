// Stands in for Google Mobile Ads' AdSize: a plain stand-in (accepts the calls, never loads, shows no ad).
package com.google.android.gms.ads;

public final class AdSize {

    /** The 320 x 50 dp banner; the stand-in view takes its parent's width. */
    public static final AdSize BANNER = new AdSize(50);

    private final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }

    /** The height in dp. */
    public int getHeight() {
        return mHeight;
    }
}
