/*
 * Holds an app's identity and version as strings, plus an update type and a release note. It is
 * built either from a JSON object or from the running package. The JSON constructor copies each
 * present, non-null field and logs rather than throws on a parse error, leaving any fields it did
 * not reach null. fromPackage fills in the name, platform and version details from the package
 * manager.
 */
package net.brivabex.app;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import net.brivabex.util.Logger;

public class UpdateInfo {
    public String packageName;
    public String name;

    public String platform;

    public String versionCode;
    public String versionName;

    public UpdateType updateType;
    public String releaseNote;

    /**
     * Used only by fromPackage; it defaults the type to general.
     */
    private UpdateInfo() {
        updateType = UpdateType.general;
    }

    public UpdateInfo(JSONObject json) {
        try {
            // An unknown or missing value leaves updateType null, because this constructor sets no
            // default; platform is not read from the JSON.
            if (!json.isNull("updateType")) {
                if (UpdateType.general.toString().equals(json.getString("updateType")))
                    updateType = UpdateType.general;
                else if (UpdateType.critical.toString().equals(json.getString("updateType")))
                    updateType = UpdateType.critical;
            }

            if (!json.isNull("releaseNote")) releaseNote = json.getString("releaseNote");
            if (!json.isNull("name")) name = json.getString("name");
            if (!json.isNull("packageName")) packageName = json.getString("packageName");
            if (!json.isNull("versionCode")) versionCode = json.getString("versionCode");
            if (!json.isNull("versionName")) versionName = json.getString("versionName");
        } catch (Exception e) {
            Logger.error("HD", "parsing Application error", e);
        }
    }

    public static UpdateInfo fromPackage(Context context) {
        UpdateInfo info = new UpdateInfo();
        info.packageName = context.getPackageName();
        info.platform = "Android";
        // Last package segment, e.g. "net.brivabex" gives "brivabex". With no dot, it is
        // the whole name.
        info.name = info.packageName.substring(info.packageName.lastIndexOf(".")+1);
        try {
            PackageManager packageManager = context.getPackageManager();
            // versionCode is an int and becomes a string through concatenation; if the lookup
            // fails, both version fields stay null.
            info.versionCode = "" + packageManager.getPackageInfo(info.packageName, 0).versionCode;
            info.versionName = "" + packageManager.getPackageInfo(info.packageName, 0).versionName;
        } catch (Exception e) {
            Logger.error("HD", e.getMessage(), e);
        }

        return  info;
    }
}
