/*
 * Collects build properties and carrier and network identifiers once into a cached instance, and
 * serialises them as JSON for server requests. getDeviceId picks the first available hardware
 * identifier and otherwise falls back to a random UUID kept in default shared preferences.
 * toEncryptedJson wraps the toJson output in the PBE cipher and Base64 for transport; it is what
 * RemoteConfig posts when fetching.
 */
package net.brivabex.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.UUID;

import net.brivabex.crypto.PbeCipher;
import net.brivabex.network.MacAddress;
import net.brivabex.telephony.DeviceIds;
import net.brivabex.util.Logger;

import org.json.JSONObject;

public class DeviceInfo {

	private String sdkVersion;
	private String brand;
	private String device;
	private String model;
	private String product;
	private String fingerprint;
	private String imei;
	private String imsi;
	private String mac;
	private String operatorName;
	private String platform;
	private Context context;

	private static DeviceInfo instance;
	/**
	 * Values are captured only on the first call, using that call's context. Later calls return
	 * the same snapshot even if identifiers change.
	 */
	public static final DeviceInfo getInstance(Context context) {
		if (instance == null) {
			DeviceInfo info = new DeviceInfo();
			info.sdkVersion = "" + Build.VERSION.SDK_INT;//SDK
			info.brand = Build.BRAND;
			info.device = Build.DEVICE;
			info.model = Build.MODEL;
			info.product = Build.PRODUCT;
			info.fingerprint = Build.FINGERPRINT;
			info.imei = DeviceIds.get(context, DeviceIds.DeviceIdType.IMEI);
			info.imsi = DeviceIds.get(context, DeviceIds.DeviceIdType.IMSI);
			info.mac = MacAddress.get(context);
			info.operatorName = DeviceIds.get(context, DeviceIds.DeviceIdType.OPERATOR_NAME);
			info.platform = "Android";
			info.context = context;
			instance = info;
		}
		return instance;
	}

	public DeviceInfo() {}

	/**
	 * Prefers IMEI, then IMSI, then MAC, and takes the first one that is non-null even when a
	 * later one also exists.
	 */
	public String getDeviceId() {
		String id = null;
		if (imei != null) {
			id = imei;
		} else if (imsi != null) {
			id = imsi;
		} else if (mac != null) {
			id = mac;
		}

		// The constant MAC value is treated like a missing id. The generated UUID is written once
		// and reused, so the id stays stable until app data is cleared.
		if (id == null || "02:00:00:00:00:00".equals(id)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			id = prefs.getString("RAND0MGENIIUD", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("RAND0MGENIIUD", id).commit();
			}
		}
		return id;
	}

	public JSONObject toJson() {
		JSONObject value = new JSONObject();
		// Null fields are left out, since JSONObject.put removes the key for a null value.
		// Exceptions are logged and the partly filled object is returned.
		try {
			value.put("deviceId", getDeviceId());

			//device
			value.put("version", sdkVersion);
			value.put("brand", brand);
			value.put("device", device);
			value.put("model", model);
			value.put("product", product);
			value.put("fingerprint", fingerprint);

			//carrier
			value.put("imsi", imsi);
			value.put("imei", imei);
			value.put("mac", mac);
			value.put("operatorName", operatorName);

			value.put("platform", platform);

		} catch (Exception e) {
			Logger.error(DeviceInfo.class.getSimpleName(), "Device toJson error " + e.getMessage(), e);
		}
		return value;
	}

	public JSONObject toEncryptedJson () {
		JSONObject value = new JSONObject();
		// The ciphertext goes under device and the cipher's salt, Base64-encoded, goes under iv.
		// If anything throws, an empty or partial object is returned.
		try {
			PbeCipher cipher = new PbeCipher(context);
			byte[] cipherText = cipher.encrypt(toJson().toString());
			String encrypted = Base64.encodeToString(cipherText, Base64.DEFAULT);
			String salt = Base64.encodeToString(cipher.getSalt(), Base64.DEFAULT);

			value.put("device", encrypted);
			value.put("iv", salt);

		} catch (Exception e) {
			Logger.error(DeviceInfo.class.getSimpleName(), "Device toEncryptedJson errir " + e.getMessage(), e);
		}
		return value;
	}

	@Override
	public String toString () {
		// Puts each value on its own labelled line. Calling getDeviceId here may generate and
		// store the fallback UUID.
		StringBuilder sb = new StringBuilder();
		sb
				.append("version:").append(sdkVersion).append("\n")
				.append("model:").append(model).append("\n")
				.append("id:").append(getDeviceId()).append("\n")
				.append("imei:").append(imei).append("\n")
				.append("imsi:").append(imsi).append("\n")
				.append("mac:").append(mac).append("\n")
				.append("operator:").append(operatorName).append("\n")
				.append("finger print:").append(fingerprint)
		;
		return sb.toString();
	}
}
