/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here (see README.md): only the
 * members this app calls, serving a plain placeholder ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
