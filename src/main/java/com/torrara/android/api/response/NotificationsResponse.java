/*
 * Reply with new_games and new_messages counters, which newGames and newMessages turn into
 * booleans.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NotificationsResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_text")
	public String errorText;

	@JsonProperty("new_games")
	public int newGames;

	@JsonProperty("new_messages")
	public int newMessages;
	
	@Override
	public boolean success() {
		return isError < 1;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1;
	}

	/**
	 * Each boolean is true only for a count above 0, so a missing key gives false.
	 */
	public boolean newGames() {
		return newGames > 0;
	}

	public boolean newMessages() {
		return newMessages > 0;
	}

}
