// Stands in for Google Cloud Messaging on the device and its push service: register hands an app
// a registration id, and deliver (called by a test, the start or the server stand-in) pushes data
// to the app that holds an id, as a broadcast to its receivers for
// com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static final Map<String, Context> sAppsByRegistrationId = new HashMap<String, Context>();
	private static final Map<String, String> sRegistrationIdsByPackage = new HashMap<String, String>();

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The app's registration id; an app that registered before gets the same one back, and pushes
	 * to it go to the app that registered last.
	 */
	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			String registrationId = sRegistrationIdsByPackage.get(mContext.getPackageName());
			if (registrationId == null) {
				registrationId = UUID.randomUUID().toString();
				sRegistrationIdsByPackage.put(mContext.getPackageName(), registrationId);
			}
			sAppsByRegistrationId.put(registrationId, mContext);
			return registrationId;
		}
	}

	/**
	 * Every push here is a data message unless its intent says otherwise.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Pushes the data (e.g. "type" and "data") to the app holding the registration id, as a
	 * broadcast to its package. False when no app holds the id.
	 */
	public static boolean deliver(String registrationId, Map<String, String> data) {
		Context app;
		synchronized (GoogleCloudMessaging.class) {
			app = sAppsByRegistrationId.get(registrationId);
		}
		if (app == null) {
			return false;
		}
		Intent push = new Intent(ACTION_RECEIVE);
		push.setPackage(app.getPackageName());
		push.addCategory(app.getPackageName());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			push.putExtra(entry.getKey(), entry.getValue());
		}
		app.sendBroadcast(push);
		return true;
	}
}
