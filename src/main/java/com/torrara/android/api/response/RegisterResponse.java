/*
 * Registration reply that supplies an auth token, the new Profile, a ban flag and per-field
 * validation messages. hasUIErrors reports whether any of the eight UiErrors fields is set.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.Profile;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RegisterResponse extends BaseLoginResponse {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;

    @JsonProperty("is_banned")
    public int isBanned;
	
	@JsonProperty("error_code")
	public String errorCode;
	
	@JsonProperty("error_text")
	public String errorText;
	
	@JsonProperty("ui_errors")
	public UiErrors uiErrors = new UiErrors();
	
	@JsonProperty("profile_user_id")
	public int userId;

    @JsonProperty("auth_token")
    public String authToken;
	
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
        return isBanned > 0;
    }
	
	public boolean hasUIErrors() {
		// The null check covers a reply that sets ui_errors to null.
		return uiErrors != null && uiErrors.hasErrors();
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public class UiErrors {
		
		public String email;
		public String name;
		public String password;
		public String bd_day;
		public String sex;
		public String country_id;
		public String region_id;
		public String town_id;
		
		public boolean hasErrors() {
			// Any non-null field counts as an error, even an empty string.
			return  email != null ||
					name != null ||
					password != null ||
					bd_day != null || 
					sex != null || 
					country_id != null || 
					region_id != null ||
					town_id != null;
		}
	}

    @Override
    public String getAuthToken() {
        return authToken;
    }


}
