package com.app.core;

import com.app.core.error.ErrorCode;

/**
 * Web content whose listener hears when its page is loaded or failed.
 */
public interface WebContent {

    Listener getListener();

    interface Listener {
        void onLoaded(WebContent content, String html);

        void onLoadFailed(WebContent content, ErrorCode error);
    }
}
