/*
 * Reply holding one Profile and its numeric user id, plus the error, login and ban flags.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.Profile;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ProfileResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;

    @JsonProperty("is_banned")
    public int isBanned;
	
	@JsonProperty("profile_user_id")
	public int userId;
	
    /**
     * Bound by field name to the JSON key profile.
     */
    public Profile profile;

	@Override
	public boolean success() {
		return isError < 1;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1;
	}

    public boolean isBanned() {
        // Any positive is_banned marks the profile as banned.
        return isBanned > 0;
    }

}
