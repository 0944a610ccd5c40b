/*
 * Reply to a password request, carrying an error flag, error text and an email error under
 * ui_errors.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PasswordResponse extends Response {

	@JsonProperty("is_error")
	public int isError;

	@JsonProperty("error_text")
	public String errorText;

	@JsonProperty("ui_errors")
	public UiErrors uiErrors;

	@Override
	public boolean isAuthenticated() {
		// Always reports logged in, since this reply reads no login flag.
		return true;
	}

	@Override
	public boolean success() {
		// Only is_error exactly 0 counts as success, unlike the below-1 test in the other replies.
		return isError == 0;
	}
	
	public boolean hasUiErrors() {
		// An empty email message counts as no UI error.
		return uiErrors != null && uiErrors.email != null && !uiErrors.email.isEmpty();
	}
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public class UiErrors {
		
		public String email;

	}

}
