/*
 * Update urgency; UpdateInfo matches the JSON text against these exact lowercase names.
 */
package net.brivabex.app;

public enum  UpdateType {
    general, critical
}
