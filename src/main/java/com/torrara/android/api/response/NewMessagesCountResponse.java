/*
 * Reply carrying the new_messages count. success needs is_error below 1, and login needs is_logged
 * exactly 1.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NewMessagesCountResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_text")
	public String errorText;
	
	/**
	 * Stays 0 when the key is absent.
	 */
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

}
