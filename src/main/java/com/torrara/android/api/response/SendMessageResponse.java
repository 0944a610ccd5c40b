/*
 * Reply to sending a chat message, giving the insert_id of the stored message.
 */
package com.torrara.android.api.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SendMessageResponse extends Response {

	@JsonProperty("is_error")
	public int isError;

    @JsonProperty("insert_id")
	public String insertId;
	
	@Override
	public boolean isAuthenticated() {
		// Always reports logged in, since this reply reads no login flag.
		return true;
	}
	
	@Override
	public boolean success() {
		return this.isError < 1;
	}

}
