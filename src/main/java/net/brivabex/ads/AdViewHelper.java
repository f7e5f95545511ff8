/*
 * Decides whether a banner AdView should appear and, if so, requests an ad for it, then logs the
 * load result through its own listener callbacks. loadAd looks up the ad's label string and asks
 * remote config for a boolean under that label. It hides the view when config says no or when the
 * application reports that ads are removed. Test device ids only take effect if they are set
 * before loadAd runs.
 */
package net.brivabex.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.brivabex.app.AdGate;
import net.brivabex.config.RemoteConfig;
import net.brivabex.util.Logger;

public class AdViewHelper extends AdListener {

    protected Context context;
    protected RemoteConfig config;

    protected AdView adView;
    protected String adName;

    protected String[] testDeviceIds;

    /**
     * Package-private and overwritten by subclasses to change the log prefix.
     */
    String tag = "HD:adB-Helper";

    public AdViewHelper(Context context, RemoteConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setTestDeviceIds(String[] testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public AdViewHelper loadAdWithResource(AdView adView, int labelIdRes, int showByDefaultRes) {
        return loadAd(adView, labelIdRes, context.getResources().getBoolean(showByDefaultRes));
    }

    public AdViewHelper loadAd(AdView adView, int labelIdRes, boolean showByDefault) {

        this.adView = adView;
        adName = context.getString(labelIdRes);

        // The application context must implement AdGate, or this cast throws ClassCastException;
        // the non-short-circuit & calls isAdsRemoved even when config is false.
        boolean show = config.getBoolean(adName, showByDefault) & !((AdGate) context.getApplicationContext()).isAdsRemoved(context);

        adView.setVisibility(show ? View.VISIBLE : View.GONE);

        // The listener is set even when the view is hidden.
        adView.setAdListener(this);

        if (show) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if (testDeviceIds != null) {
                for (String d : testDeviceIds) {
                    adBuilder.addTestDevice(d);
                }
            }
            Logger.debug(tag, "\tload ad...");
            adView.loadAd(adBuilder.build());
        }
        Logger.debug(tag, (show ? "\tshow ad" : "\tnot show ad") + " of " + adName);

        return this;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.error(tag, adName + " not load:" +errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Logger.debug(tag, adName + " ad loaded");
    }
}
