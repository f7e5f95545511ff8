/*
 * Lets callers hand a Volley request to a request queue without holding the queue.
 */
package net.brivabex.app;

import com.android.volley.Request;

public interface RequestSink {
    public <T> void addToRequestQueue(Request<T> req);
}
