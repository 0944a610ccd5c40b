/*
 * Login reply that supplies an auth token and flags for a new user and an existing email, plus
 * fbFields and vkFields.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.RegisterFbFields;
import com.torrara.android.app.models.RegisterVkFields;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LoginResponse extends BaseLoginResponse {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_new_user")
	public int isNewUser;
	
	@JsonProperty("email_exists")
	public int emailExists;

    @JsonProperty("auth_token")
    public String authToken;

	/**
	 * Bound by field name to the JSON key message.
	 */
	public String message;
	
	@JsonProperty("fb_fields")
	public RegisterFbFields fbFields;
	
	@JsonProperty("vk_fields")
	public RegisterVkFields vkFields;

	@Override
	public boolean success() {
		return isError < 1;
	}
	
	public boolean isNewUser() {
		return isNewUser > 0;
	}
	
	
	@Override
	public boolean isAuthenticated() {
		// Always returns false, whatever the server sends, because this reply reads no is_logged
		// field.
		return false;
	}

	public boolean emailExists() {
		// Any positive email_exists means the email is already registered.
		return emailExists > 0;
	}

    @Override
    public String getAuthToken() {
        return authToken;
    }

}
