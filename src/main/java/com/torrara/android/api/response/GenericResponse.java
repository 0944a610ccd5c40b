/*
 * Minimal reply with only the error flag, login flag and error text. TokenResponse extends it.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GenericResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;
	
	@JsonProperty("error_text")
	public String errorText;

	@Override
	public boolean success() {
		// Any is_error of 0 or below counts as success.
		return isError < 1;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1;
	}

}
