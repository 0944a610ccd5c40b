// Stands in for the Crashlytics kit (not served): keeps the user id it is told in
// sUserIdentifier, for tests to read, and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static volatile String sUserIdentifier;

	public Crashlytics() {
	}

	public static void setUserIdentifier(String identifier) {
		sUserIdentifier = identifier;
	}
}
