package net.brivabex.app;

import com.a.a.l;

/**
 * Generic in T, so requests of any result type go through one method.
 */
public interface RequestSink {
    public <T> void addToRequestQueue(l<T> req);
}
