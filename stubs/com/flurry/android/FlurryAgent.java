// Stands in for Flurry analytics (not served): keeps the key of each session start in
// sSessionStarts and the count of open sessions in sOpenSessions, for tests to read, and sends
// nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlurryAgent {

	/**
	 * The API key of every session start, in order.
	 */
	public static final List<String> sSessionStarts = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Sessions started and not yet ended.
	 */
	public static volatile int sOpenSessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		sSessionStarts.add(apiKey);
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sOpenSessions--;
	}
}
