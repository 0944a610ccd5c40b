/*
 * Reply model with error and login flags plus a method string; unknown JSON keys are skipped
 * instead of failing the parse.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class YesNoChoiceResponse extends Response {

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
		return isAuthenticated > 0 ? true : false;
	}

	@Override
	public boolean success() {
		// Any is_error below 1 succeeds, so 0 or a missing field passes.
		return isError < 1 ? true : false;
	}

}
