// Stands in for Fabric (not served): keeps the kits it was asked to start in sKits, for tests to
// read, and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

	/**
	 * Every kit started, in order.
	 */
	public static final List<Kit> sKits = Collections.synchronizedList(new ArrayList<Kit>());

	public static void with(Context context, Kit... kits) {
		sKits.addAll(Arrays.asList(kits));
	}
}
