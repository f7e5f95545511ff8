/*
 * Shows a dialog with a title, a message and an OK button that only closes it; show and showAlert
 * behave the same.
 */
package net.brivabex.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message dialog with an OK button.
 */
public class AlertHelper {

    /**
     * context must be able to host a dialog, such as an Activity.
     */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void show(Context context, String title, String message) {
        showAlert(context, title, message);
    }
}
