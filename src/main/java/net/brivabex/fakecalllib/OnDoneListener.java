/*
 * Single-method callback that signals completion through onDone.
 */
package net.brivabex.fakecalllib;

public interface OnDoneListener {
	void onDone();
}
