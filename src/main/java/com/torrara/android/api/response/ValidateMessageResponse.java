/*
 * Carries the outcome of a chat-message check and an xcode string; the send-message request uses a
 * field with that same name.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ValidateMessageResponse extends Response {

	@JsonProperty("xcode")
	public String xcode;

	@JsonProperty("is_error")
	public int isError;

	@JsonProperty("err_text")
	public String errorText;

	@Override
	public boolean isAuthenticated() {
		return true;
	}

	@Override
	public boolean success() {
		if (isError < 1) {
			return true;
		}
		return false;
	}

}
