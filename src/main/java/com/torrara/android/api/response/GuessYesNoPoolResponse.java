/*
 * Pool of profiles for the yes/no guessing game, read from the game_pool key, along with the error
 * and login fields.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.Profile;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessYesNoPoolResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_code")
	public int errorCode;
	
	@JsonProperty("error_text")
	public String errorText;
	
	/**
	 * With no annotation, this binds to the JSON key method by its name.
	 */
	public String method;

	@JsonProperty("game_pool")
	public ArrayList<Profile> profiles;
	
	@Override
	public boolean isAuthenticated() {
		return isAuthenticated > 0;
	}

	@Override
	public boolean success() {
		return isError < 1;
	}

	public Profile getProfile( int position ) {
		// Returns null for a missing or empty pool. An out-of-range position on a non-empty pool
		// still throws.
		return profiles != null && profiles.size() != 0 ?
				profiles.get(position) : null;
	}

	public int getCount() {
		// A missing pool counts as 0.
		return profiles == null ? 0 : profiles.size();
	}

}
