// Stand-in for the Google Mobile Ads SDK (NativeExpressAdView), written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An empty native express ad view; it loads like the banner stand-in.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
