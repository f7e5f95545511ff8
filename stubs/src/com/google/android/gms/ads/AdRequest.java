// Stand-in for the Google Mobile Ads SDK (AdRequest), written for this project.
package com.google.android.gms.ads;

/**
 * An ad request. Nothing is fetched, so test device ids are accepted and not kept.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
