/*
 * The two kinds of fake call: voice or video.
 */
package net.brivabex.fakecalllib;

public enum CallType {
	voice, video
}
