/*
 * Applies the same config and ads-removed gate as AdViewHelper to a NativeExpressAdView: it hides
 * the view or requests an ad with any test device ids, and logs load outcomes under its own tag.
 * Its loadAd overloads take a different view type, so they sit beside the inherited banner
 * versions rather than overriding them. requestAd sends a fresh request to a given view without
 * checking config or the ads-removed flag.
 */
package net.brivabex.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import net.brivabex.app.AdGate;
import net.brivabex.config.RemoteConfig;
import net.brivabex.util.Logger;

public class NativeAdHelper extends AdViewHelper {

    private NativeExpressAdView nativeAdView;

    public NativeAdHelper(Context context, RemoteConfig config) {
        super(context, config);
        // Replaces the inherited log prefix; the field initializer runs before this line, so the
        // new value holds.
        tag = "HD:adN-Helper";
    }

    public NativeAdHelper loadAd(NativeExpressAdView adView, int labelIdRes, boolean showByDefault) {

        nativeAdView = adView;
        // The listener is set before the gate, so callbacks reach this helper whichever way the
        // gate decides.
        nativeAdView.setAdListener(this);

        // The inherited adName, which the callbacks below log.
        adName = context.getString(labelIdRes);
        // The application context must implement AdGate; the & evaluates both sides.
        boolean show = config.getBoolean(adName, showByDefault) & !((AdGate) context.getApplicationContext()).isAdsRemoved(context);
        adView.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            if (testDeviceIds != null) {
                for (String d : testDeviceIds) {
                    adBuilder.addTestDevice(d);
                }
            }
            adView.loadAd(adBuilder.build());
        }
        Logger.debug(tag, (show ? "\tshow ad" : "\tnot show ad") + " of " + adName);

        return this;
    }

    public NativeAdHelper loadAdWithResource(NativeExpressAdView adView, int labelIdRes, int showByDefaultRes) {
        return loadAd(adView, labelIdRes, context.getResources().getBoolean(showByDefaultRes));
    }

    public void requestAd(NativeExpressAdView adView) {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (testDeviceIds != null) {
            for (String d : testDeviceIds) {
                adBuilder.addTestDevice(d);
            }
        }
        adView.loadAd(adBuilder.build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String error = "";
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
        // Uses the inherited adName, which stays null if requestAd is called without an earlier
        // loadAd.
        Logger.error(tag, adName + " not load[" + errorCode + "] " + error);
    }

    @Override
    public void onAdLoaded() {
        // Does not call super, unlike the parent's onAdLoaded.
        Logger.debug(tag, adName + " ad loaded");
    }

}
