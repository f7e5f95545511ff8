/*
 * Lets ad helpers ask the app whether ads are removed; they cast a context to this.
 */
package net.brivabex.app;

import android.content.Context;

public interface AdGate {
    public boolean isAdsRemoved(Context context);
}
