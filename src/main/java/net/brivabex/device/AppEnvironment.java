/*
 * Holds a global build mode, which is release unless reassigned, and an emulator check based on
 * the product name.
 */
package net.brivabex.device;

import android.os.Build;

public class AppEnvironment {

	public enum Mode {
		testLocal, testProduction, release
	};

	public static Mode current = Mode.release;

	public static boolean isEmulator() {
		return Build.PRODUCT.contains("sdk_google");
	}
}
