/*
 * Tells where a contact's media comes from: asset uses resource ids, drm and user use file paths.
 */
package net.brivabex.fakecalllib.contacts;

public enum ContactSource {
    drm,
    asset,
    user,
}
