/*
 * Callback that receives the configuration object once RemoteConfig has loaded it.
 */
package net.brivabex.config;

import org.json.JSONObject;

public interface RemoteConfigListener {
	void onConfigLoaded(JSONObject config);
}
