/*
 * Builds HTTP header maps: one naming the app by platform, package and version, and one carrying
 * the device id encrypted by a password-based cipher keyed from the package name and a fresh salt.
 */
package net.brivabex.header;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import net.brivabex.app.UpdateInfo;
import net.brivabex.crypto.PbeCipher;
import net.brivabex.device.DeviceInfo;
import net.brivabex.util.Logger;

public class HeaderUtil {
    
    public static Map<String, String> buildUserAgentHeaders(final Context context) {
        Map<String, String> result = new HashMap<String, String>();
        UpdateInfo info = UpdateInfo.fromPackage(context);
        
        // The value has the form platform; package/name;versionName/versionCode, with no space
        // after the second semicolon.
        result.put("x-user-agent", info.platform + "; " 
                + info.packageName + "/" + info.name + ";" 
                + info.versionName + "/" + info.versionCode);
        return result;
    }
    
    public static Map<String, String> buildEncryptedHeaders(final Context context) {
        Map<String, String> result = new HashMap<String, String>();
        UpdateInfo info = UpdateInfo.fromPackage(context);
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        
        try {
            byte[] salt = PbeCipher.generateSalt();
            String iv = PbeCipher.toBase64(salt);
            String password = PbeCipher.shuffle(info.packageName);
            
            PbeCipher pbe = new PbeCipher(password, salt);
            deviceInfo = DeviceInfo.getInstance(context);
            byte[] encryptedData = pbe.encrypt(deviceInfo.getDeviceId());
            
            // x-iv carries the Base64 of the same salt used to build the cipher, and the
            // ciphertext is URL-safe Base64 without line wraps.
            result.put("x-uuid", Base64.encodeToString(encryptedData, Base64.URL_SAFE | Base64.NO_WRAP));
            result.put("x-iv", iv);
        } catch (Exception e) {
            // On any failure x-uuid holds the device info JSON instead, and x-iv is not set.
            result.put("x-uuid", deviceInfo.toJson().toString());
            Logger.error("HD", "create header", e);
        }
        return result;
    }
}
