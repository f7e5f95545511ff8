/*
 * Holds one app-wide configuration JSON that is fetched from a server and cached, encrypted, in
 * default shared preferences. Construction restores the cached copy through the cipher. fetch()
 * posts encrypted device details and, on success, decrypts the response's content field, replaces
 * the config, persists it and notifies the listener. The status and fetch time are stored with the
 * config, so fetches stay throttled across restarts, and getBoolean reads from whatever config is
 * currently held.
 */
package net.brivabex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.brivabex.R;
import net.brivabex.app.RequestSink;
import net.brivabex.crypto.PbeCipher;
import net.brivabex.device.DeviceInfo;
import net.brivabex.request.RemoteConfigRequest;
import net.brivabex.util.Logger;

import org.json.JSONObject;

public class RemoteConfig {

	final String tag = RemoteConfig.class.getSimpleName();

	private static RemoteConfig instance;

	private Context context;
	private PbeCipher cipher;
	private String serverUrl;
	private JSONObject config;

	/**
	 * 0 means never fetched. Any value other than -1 forces the next fetch regardless of age.
	 */
	private int fetchStatus = 0;//-1 successful, > 0 fail reason
	/**
	 * Wall-clock time of the last successful response. It stays 0 until one arrives or is
	 * restored, so the elapsed time checked in fetch() is then very large.
	 */
	private long fetchTimeMillis;
	private RemoteConfigListener listener;

	private RemoteConfig(Context context, String serverUrl) {
		this.context = context;
		this.serverUrl = serverUrl;

		try {
			cipher = new PbeCipher(context);
		} catch (Exception e) {
			Logger.error(tag, "create cipher in remoteconfig error " + e.getMessage(), e);
		}

		restore();
	}

	public void setListener(RemoteConfigListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		// A fetch is made when the last attempt did not succeed or the last success is older than
		// the resource value in minutes; for example, a value of 30 expires after 1,800,000 ms.
		long time = ((System.currentTimeMillis() - fetchTimeMillis));
		int expire = context.getResources().getInteger(R.integer.rf_config_constant);
		if (fetchStatus != -1 || time >= expire * 60000) {
			Logger.info(tag, "updating remoteconfig");
			JSONObject deviceJson = DeviceInfo.getInstance(context).toEncryptedJson();
			RemoteConfigRequest fetchConfigRequest = new RemoteConfigRequest(context, Request.Method.POST, serverUrl, deviceJson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonData) {
							Logger.debug(tag, "success ->" + String.valueOf(jsonData));
							// Status and time are set before decryption, so a response that fails
							// to decrypt still suppresses fetches until the window expires, though
							// nothing is persisted in that case.
							fetchStatus = -1;
							fetchTimeMillis = System.currentTimeMillis();

							try {
								PbeCipher cipher = new PbeCipher(context);
								byte[] cipherText = Base64.decode(jsonData.getString("content"), Base64.DEFAULT);
								String json = cipher.decrypt(cipherText);
								config = new JSONObject(json);
								Logger.debug(tag, "decrypted >" + String.valueOf(config));
								persist();
								if (listener != null) {
									listener.onConfigLoaded(config);
								}
							} catch (Exception e) {
								Logger.error(tag, "decrypting remote config", e);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							Logger.debug(tag, "fetch remote config error", volleyError);
							// The failure is kept only in memory, so the next fetch() call retries
							// at once.
							fetchStatus = 1;
						}
					});
			((RequestSink) context).addToRequestQueue(fetchConfigRequest);
		} else {
			Logger.info(tag, "no fetch.");
		}
	}

	private final void persist() {
		Logger.debug(tag, "persisting...");
		// Config, status and time are encrypted together so the throttle survives restarts; if
		// encryption throws, the empty string is stored, which restore() treats as no cache.
		String json = "";
		try {
			JSONObject p = new JSONObject();
			if (config != null) {
				p.put("config", config);
			}
			p.put("fetchStatus", fetchStatus);
			p.put("fetchTimeMillis", fetchTimeMillis);

			byte[] cipherText = cipher.encrypt(p.toString());
			json = Base64.encodeToString(cipherText, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error(tag, "persist remote config", e);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = "remote_config" + context.getPackageName();
		preferences.edit().putString(key, json).commit();
	}

	private final void restore() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = "remote_config" + context.getPackageName();
		String existing = preferences.getString(prefKey, "");
		// A missing cache starts with an empty config. A cache that fails to decrypt or parse is
		// logged and leaves the fields as they were.
		if (!existing.isEmpty()) {
			try {
				byte[] cipherText = Base64.decode(existing, Base64.DEFAULT);
				String plainText = cipher.decrypt(cipherText);
				JSONObject json = new JSONObject(plainText);

				//retrieve
				if (!json.isNull("config")) {
					config = json.getJSONObject("config");
				} else {
					config = new JSONObject();
				}
				if (!json.isNull("fetchStatus")) {
					fetchStatus = json.getInt("fetchStatus");
				} else {
					fetchStatus = 0;
				}
				// Without a stored time, fetchTimeMillis stays 0 and the next fetch is due.
				if (!json.isNull("fetchTimeMillis")) {
					fetchTimeMillis = json.getLong("fetchTimeMillis");
				}
			} catch (Exception e) {
				Logger.error(tag, "init remote config", e);
			}
		} else {
			config = new JSONObject();
		}

		if (listener != null) {
			listener.onConfigLoaded(config);
		}
	}

	/**
	 * Only the first call's context and URL are used; later arguments are ignored.
	 */
	public static final RemoteConfig getInstance(Context context, String serverUrl) {
		if (instance == null) {
			instance = new RemoteConfig(context, serverUrl);
		}
		return instance;
	}

	/**
	 * Returns defaultValue when the key is absent or null, or when reading throws, for example on
	 * a non-boolean value.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			if (!config.isNull(key)) {
				value = config.getBoolean(key);
			}
		} catch (Exception e) {
			Logger.error(tag, "get string", e);
		}
		return value;
	}
}
