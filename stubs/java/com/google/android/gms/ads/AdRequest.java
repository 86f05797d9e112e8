// Stands in for Google Mobile Ads' AdRequest: a plain stand-in (accepts the calls, never loads, shows no ad).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
