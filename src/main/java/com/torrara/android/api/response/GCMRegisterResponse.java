/*
 * Server reply to a push registration, holding the error and login flags, error text and method
 * name.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GCMRegisterResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_text")
	public String errorText;
	
	@JsonProperty("method")
	public String method;
	
	@Override
	public boolean isAuthenticated() {
		// Any positive is_logged counts as logged in, not only 1.
		return isAuthenticated > 0;
	}
	
	@Override
	public boolean success() {
		return isError < 1;
	}

}
