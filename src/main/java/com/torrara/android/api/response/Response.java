/*
 * Base of the server replies. Each subclass must report whether the call succeeded and whether the
 * user is logged in.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.BaseModel;

public abstract class Response extends BaseModel {

	public abstract boolean success();

	public abstract boolean isAuthenticated();
	
}
