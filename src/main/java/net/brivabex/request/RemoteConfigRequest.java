/*
 * A Volley JSON request whose headers are rebuilt from HeaderUtil on every getHeaders call: the
 * user-agent headers first, then the encrypted ones.
 */
package net.brivabex.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import net.brivabex.header.HeaderUtil;

import org.json.JSONObject;

/**
 * A JSON request to the app's server carrying the user-agent and encrypted device headers.
 */
public class RemoteConfigRequest extends JsonObjectRequest {

    private final Context context;

    public RemoteConfigRequest(Context context, int method, String url, JSONObject body,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Copying into a new map keeps putAll from changing the map HeaderUtil returned. An
        // encrypted header with the same name as a user-agent header overwrites it.
        Map<String, String> headers = new HashMap<String, String>(HeaderUtil.buildUserAgentHeaders(context));
        headers.putAll(HeaderUtil.buildEncryptedHeaders(context));
        return headers;
    }
}
