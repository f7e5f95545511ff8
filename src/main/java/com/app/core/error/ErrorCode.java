/*
 * Error codes that WebContent listeners receive when a page fails to load.
 */
package com.app.core.error;

public enum ErrorCode {
    ERROR_LOADING_WEB_VIEW
}
