/*
 * Reply giving how many guess-who games are available, along with the error code, error text and
 * login flags.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GuessWhoCountResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_code")
	public int errorCode;
	
	@JsonProperty("error_text")
	public String errorText;
	
	@JsonProperty("method")
	public String method;
	
	/**
	 * With no annotation, Jackson binds this field to the JSON key count by its name.
	 */
	public int count;

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated > 0;
	}

	@Override
	public boolean success() {
		return isError < 1;
	}
	
	/**
	 * A count of zero or below means no games.
	 */
	public boolean hasGames() {
		return count > 0;
	}
	
}
