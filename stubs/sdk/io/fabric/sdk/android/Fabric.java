// Stand-in for the Fabric SDK class io.fabric.sdk.android.Fabric (only with): it keeps the kits
// registered last, where the Twitter stand-in finds its configuration.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	static Kit[] kits = new Kit[0];

	public static Fabric with(Context context, Kit... registered) {
		kits = registered;
		return new Fabric();
	}

	/** The registered kit of the given class, or null. */
	public static <T extends Kit> T getKit(Class<T> type) {
		for (Kit kit : kits) {
			if (type.isInstance(kit)) {
				return type.cast(kit);
			}
		}
		return null;
	}
}
