// Stands in for the Facebook SDK's Session: a sign-in to the device's Facebook account
// (FacebookAccount) and its access token, and the one active session of the app.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	/**
	 * The status callbacks registered on the session that was active move to the new one.
	 */
	public static synchronized void setActiveSession(Session session) {
		if (sActiveSession != null && session != null && sActiveSession != session) {
			session.mCallbacks.addAll(sActiveSession.mCallbacks);
			sActiveSession.mCallbacks.clear();
		}
		sActiveSession = session;
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		setState(SessionState.CLOSED, null);
	}

	/**
	 * Sign-in here never goes through an activity, so no result is this session's.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * The LoginButton's tap: opens the session for the account signed in on the device; without
	 * one it closes with an exception.
	 */
	public void open() {
		mAccessToken = FacebookAccount.token();
		if (mAccessToken != null) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook account is signed in on this device"));
		}
	}

	/**
	 * A new session becomes the active one and is opened for the device's account; the callback
	 * hears the outcome.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		session.open();
		return session;
	}

	void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, exception);
		}
	}
}
