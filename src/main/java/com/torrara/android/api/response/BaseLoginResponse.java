/*
 * Response for login flows that also hands back an authentication token string.
 */
package com.torrara.android.api.response;

public abstract class BaseLoginResponse extends Response {

    public abstract String getAuthToken();

}
