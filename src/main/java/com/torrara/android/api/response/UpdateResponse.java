/*
 * Parses the reply shared by profile edits and photo calls, with the usual error and login flags
 * plus a separate error field.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdateResponse extends Response {

	@JsonProperty("is_error")
	public int isError;

	@JsonProperty("is_logged")
	public int isAuthenticated;

	@JsonProperty("error_text")
	public String errorText;

	@JsonProperty("error")
	public String error;

	@Override
	public boolean success() {
		if (isError < 1) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1 ? true : false;
	}

	public boolean isPhotoUploadSuccess() {
		// A null, empty or "0" error string counts as upload success; any other text, such as "1",
		// counts as failure.
		if (error == null || error.isEmpty() || error.equals("0")) {
			return true;
		}
		return false;
	}

}
