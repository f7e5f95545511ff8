/*
 * Gates a full-screen interstitial ad on remote config, on a time cap kept in AdPrefs and on the
 * app's ads-removed flag, and can hold back an activity launch until the ad closes. shouldShowAd
 * shows the ad at once when all of these allow it and the ad is loaded. showAdOrStartIntent uses
 * that result to either park the intent in pendingIntent or start it straight away. The listener
 * callbacks record the time when an ad opens, which restarts the cap, and launch any pending
 * intent when it closes. loadNewAd has to run first, because an ad that is not loaded is never
 * shown.
 */
package net.brivabex.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.brivabex.app.AdGate;
import net.brivabex.config.RemoteConfig;
import net.brivabex.util.Logger;

public class InterstitialHelper extends AdListener {

    private Context context;
    private RemoteConfig config;
    private InterstitialAd interstitial;

    /**
     * When true, the time cap is skipped, but config, load state and the ads-removed flag still
     * apply.
     */
    private boolean forceShow;
    /**
     * Set when an ad opens and never cleared; onAdClosed requires it.
     */
    private boolean adOpened;

    private String[] testDeviceIds;

    /**
     * Intent to launch after the shown ad closes; null when nothing is waiting.
     */
    private Intent pendingIntent;

    public InterstitialHelper(Context context, InterstitialAd interstitial, RemoteConfig config) {
        this.context = context;
        this.config = config;
        this.interstitial = interstitial;
        // This helper becomes the ad's listener, so the callbacks below drive pendingIntent and
        // AdPrefs.
        interstitial.setAdListener(this);
    }

    public void setAdUnitId(String adUnitId) {
        interstitial.setAdUnitId(adUnitId);
    }

    public boolean shouldShowAd(int labelIdRes, int showByDefaultRes) {
        String adLabel = context.getString(labelIdRes);
        boolean show = config.getBoolean(adLabel, context.getResources().getBoolean(showByDefaultRes));

        Logger.debug("HD:adI-Helper",  "\t" + (show ? "show ad" : "not show ad") + " by config \"" + adLabel + "\"");

        if (show) {
            long lastTime = AdPrefs.getAdsFullTime(context);
            long capping = AdPrefs.getCappingAdsFullTime(context);

            Logger.debug("HD:adI-Helper", "\tad capping " + capping + "min.");

            // Unlike AdViewHelper, this casts the given context itself, not its application
            // context, to AdGate.
            boolean removed = ((AdGate) context).isAdsRemoved(context);

            // capping is given in minutes
            long elapsed = System.currentTimeMillis() - lastTime;
            // Example: capping 10 gives 600000 ms. With lastTime at its default 0, elapsed is the
            // whole current epoch time, so the cap is already over.
            boolean afterCapping = elapsed > capping * 60 * 1000;

            if (forceShow || afterCapping) {
                Logger.debug("HD:adI-Helper", "\tcapping is over, show ad " + elapsed / (60 * 1000) + "min.");
                // From here on, show means the ad was actually shown, not just allowed.
                show = false;
                if (interstitial != null && interstitial.isLoaded() && !removed) {
                    show = true;
                    interstitial.show();
                }
            } else {
                show = false;
                Logger.debug("HD:adI-Helper", "\tno ad, too short "  + elapsed / (60 * 1000) + "min.");
            }
        }
        return show;
    }

    public boolean showAdOrStartIntent(Intent callIntent, int labelIdRes, int showByDefaultRes) {
        boolean shouldShowAd = shouldShowAd(labelIdRes, showByDefaultRes);
        if (shouldShowAd) {
            // The intent waits for onAdClosed instead of starting underneath the ad.
            pendingIntent = callIntent;
        } else if (callIntent != null & !shouldShowAd){
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
        return shouldShowAd;
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public void setTestDeviceIds(String[] testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    @Override
    public void onAdOpened() {
        adOpened = true;
        // The time is recorded when the ad opens, so the cap restarts only once an ad is actually
        // displayed.
        AdPrefs.setAdsFullTime(context, System.currentTimeMillis());
        Logger.debug("HD:adI-Helper", "\tonAdOpened " + interstitial);
    }

    @Override
    public void onAdClosed() {
        // Throws if a close arrives without an earlier open on this helper.
        if (!adOpened) {
            throw new IllegalStateException("super.onAdOpened is not called.");
        }
        Logger.debug("HD:adI-Helper", "\tonAdClosed " + interstitial);
        if (pendingIntent!=null) {
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pendingIntent);
            // Cleared so each pending intent starts at most once.
            pendingIntent = null;
        }
    }

    @Override
    public void onAdLoaded() {
        Logger.debug("HD:adI-Helper", "onAdLoaded " + interstitial);
    }

    public InterstitialHelper loadNewAd() {
        Logger.debug("HD:adI-Helper", "\tload new ad... (is loaded:" + interstitial.isLoaded() + ")");
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (testDeviceIds != null) {
            for (String d : testDeviceIds) {
                adBuilder.addTestDevice(d);
            }
        }
        interstitial.loadAd(adBuilder.build());
        return this;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String error = "";
        // Codes 0 to 3 are mapped to names only for the log; any other code logs an empty name.
        switch (errorCode) {
            case 0:
                error = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case 1:
                error = "ERROR_CODE_INVALID_REQUEST";
                break;
            case 2:
                error = "ERROR_CODE_NETWORK_ERROR";
                break;
            case 3:
                error = "ERROR_CODE_NO_FILL";
                break;
        }
        Logger.debug("HD:adI-Helper", "\tonAdFailedToLoad " + errorCode + ":" + error);
    }

    @Override
    public void onAdLeftApplication() {
        Logger.debug("HD:adI-Helper", "\tonAdLeftApplication");
    }

}
