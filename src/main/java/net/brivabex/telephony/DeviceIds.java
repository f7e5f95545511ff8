/*
 * Reads one phone identifier per call, chosen by DeviceIdType, after a runtime check for
 * READ_PHONE_STATE.
 */
package net.brivabex.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Phone identifiers, or null without READ_PHONE_STATE or on any failure.
 */
public class DeviceIds {

    public enum DeviceIdType { IMEI, IMSI, OPERATOR_NAME }

    @SuppressWarnings("MissingPermission")
    public static String get(Context context, DeviceIdType type) {
        try {
            // Checked on every call because the permission can be revoked at any time; without it
            // the TelephonyManager calls throw SecurityException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (type) {
                case IMEI:
                    return tm.getDeviceId();
                case IMSI:
                    return tm.getSubscriberId();
                // OPERATOR_NAME lands here. A null type throws NullPointerException at the switch,
                // and the catch turns that into null.
                default:
                    return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
