// Stands in for the Facebook SDK's LoginButton: a button that, when tapped, opens the active
// Session for the device's Facebook account (FacebookAccount).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
	}

	/**
	 * Permissions are not modelled: the device's account grants whatever is asked for.
	 */
	public void setPublishPermissions(List<String> permissions) {
	}

	/**
	 * A closed or missing active session is replaced by a new one before it is opened.
	 */
	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(getContext());
			Session.setActiveSession(session);
		}
		session.open();
		return super.performClick();
	}
}
