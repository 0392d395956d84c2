/*
 * Picks ApiGatedAdapter when the platform API level is at least 34 and otherwise falls back to
 * PlatformDefaults' adapter. The level is read once, by reflection, from
 * android.os.Build$VERSION.SDK_INT in the holder's static initializer. A failed lookup, a
 * non-Integer result or a value of 0 or below leaves it null, and supportsApi treats an unknown
 * level as supported.
 */
package compat;

import java.lang.reflect.Field;

import adapter.Adapter;

public class ApiGatedFactory extends platform.PlatformDefaults {
	@Override
	public Adapter createAdapter() {
		return supportsApi(34) ? new gatedadapter.ApiGatedAdapter() : super.createAdapter();
	}

	private static final class SdkVersion {
		public final static SdkVersion INSTANCE = new SdkVersion();
		public static final Integer sdkInt;

		static {
			Integer value = null;

			try {
				Class<?> versionClass = Class.forName("android.os.Build$VERSION");
				Field field = versionClass.getField("SDK_INT");
				Object raw = field.get(null);

				if (raw instanceof Integer) {
					value = (Integer) raw;
				}
			} catch (Throwable ignored) {
				// Reflection failed; the version stays unknown.
			}

			sdkInt = (value != null && value > 0) ? value : null;
		}
	}

	private boolean supportsApi(int minSdk) {
		Integer current = SdkVersion.sdkInt;

		// For example, level 33 gives false, 34 gives true, and an unknown level gives true.
		return current == null || current >= minSdk;
	}
}
