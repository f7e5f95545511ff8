/*
 * Application base that sets up shared services at process start. These are a remote config
 * fetched with the application as its listener, and a Volley queue that components fill through
 * addToRequestQueue. Both are created lazily by their getters, so onCreate and later callers share
 * one instance. When config arrives, the full-screen ad capping time is stored in ad preferences,
 * and subclasses supply ad placements as JSON.
 */
package net.brivabex.fakecalllib;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.brivabex.ads.AdPrefs;
import net.brivabex.config.RemoteConfig;
import net.brivabex.config.RemoteConfigListener;
import net.brivabex.app.AdGate;
import net.brivabex.app.RequestSink;
import net.brivabex.fakecalllib.resource.ServerUrls;
import net.brivabex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FakeCallApplication extends Application implements AdGate, RequestSink, RemoteConfigListener {
	protected RemoteConfig remoteConfig;
	protected RequestQueue requestQueue;
	protected boolean debugEnabled;
	public static int addContactRequestCode = 7;

	@Override
	public void onCreate() {
		super.onCreate();

		remoteConfig = getRemoteConfig();
		requestQueue = getRequestQueue();
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public RemoteConfig getRemoteConfig() {
		// If getInstance throws, the field stays null and the next call retries; if only
		// setListener or fetch throws, the instance is kept and not fetched again here.
		if (remoteConfig == null) {
			try {
				String url = ServerUrls.getRemoteConfigUrl(this);
				remoteConfig = RemoteConfig.getInstance(this, url);
				remoteConfig.setListener(this);
				remoteConfig.fetch();
			} catch (Exception e) {
				Logger.error("FTLIB", "fetch remote config error", e);
			}
		}
		return remoteConfig;
	}

	@Override
	public boolean isAdsRemoved(final Context context) {
		// Only the application or a call activity may ask; they get the debug flag, and any other
		// context gets an IllegalAccessError.
		if (context instanceof FakeCallApplication || context instanceof BaseCallActivity) {
			return debugEnabled;
		} else {
			throw new IllegalAccessError("not allow " + context);
		}
	}

	/**
	 * get and init the request queue if needed
	 *
	 * @return
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	/**
	 * enqueue request
	 */
	@Override
	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	public String describeStorage() {
		StringBuilder result = new StringBuilder();

		try {
			StatFs fullStatFs = new StatFs(Environment.getExternalStorageDirectory() + "/");

			result.append("storage " + Environment.getExternalStorageDirectory());
			result.append("\navailable space ");

			// The cast to long precedes the multiply, so 4096-byte blocks times 1,000,000 blocks
			// yields 4,096,000,000 instead of overflowing int.
			long bytesAvailable = (long) fullStatFs.getBlockSize() * fullStatFs.getAvailableBlocks();
			result.append(Formatter.formatFileSize(this, bytesAvailable));
		} catch (Exception e) {
			// ignore
		}

		return result.toString();
	}

	@Override
	public void onConfigLoaded(JSONObject config) {
		try {
			String key = getString(R.string.freq_capping_fullads);
			// isNull is true for an absent key as well as a JSON null, so the capping time changes
			// only when the config carries a value.
			if (!config.isNull(key)) {
				AdPrefs.setCappingAdsFullTime(this, config.getLong(key));
			}
		} catch (Exception e) {
			Logger.error("FTLIB", "remote config updated " + e.getMessage(), e);
		}
	}

	protected abstract JSONArray getPlacements() throws JSONException;
}
