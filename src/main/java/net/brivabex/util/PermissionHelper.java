/*
 * Checks each requested permission and keeps the ones not yet granted. If none is missing it
 * returns without asking. If any missing one needs a rationale, a dialog with the caller's message
 * is shown and the request is made only when OK is pressed; otherwise the request is made at once.
 * Results come back to the activity's permission callback with REQUEST_CODE.
 */
package net.brivabex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions not granted yet, explaining why first when one was denied
 * before.
 */
public class PermissionHelper {

    /**
     * Sent with every request made here, so the activity's result callback can tell these results
     * apart from others.
     */
    static final int REQUEST_CODE = 1;

    public static void requestPermissions(final Activity activity, String[] permissions, String message) {
        List<String> missing = new ArrayList<String>();
        boolean deniedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // |= keeps the flag set once any missing permission needs a rationale, so one such
                // permission sends every missing one through the dialog.
                deniedBefore |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        // Only the missing permissions are requested. The array is final so the click listener can
        // use it.
        final String[] toAsk = missing.toArray(new String[missing.size()]);
        if (deniedBefore) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, toAsk, REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, toAsk, REQUEST_CODE);
        }
    }
}
