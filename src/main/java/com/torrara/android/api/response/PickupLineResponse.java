/*
 * Reply carrying a list of pickup line strings from the pickup_line key, plus the usual error and
 * login fields.
 */
package com.torrara.android.api.response;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PickupLineResponse extends Response {

	@JsonProperty("is_error")
	public int isError;
	
	@JsonProperty("is_logged")
	public int isAuthenticated;

	@JsonProperty("error_text")
	public String errorText;


    @JsonProperty("pickup_line")
	public ArrayList<String> pickupLines;

	@Override
	public boolean success() {
		return isError < 1;
	}

	@Override
	public boolean isAuthenticated() {
		// Login requires is_logged to be exactly 1.
		return isAuthenticated == 1;
	}

}
