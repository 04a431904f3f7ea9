/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it loads no ad and tells
 * the listener so. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        /** Test devices matter only to a real ad server; none is asked here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
