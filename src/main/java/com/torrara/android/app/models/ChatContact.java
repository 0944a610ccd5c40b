/*
 * A chat-list entry that reuses all of Profile's fields. It reads its id from the user_id key and
 * adds a picture, online state, last-seen text and an unread message count.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatContact extends Profile implements Serializable {
	private static final long serialVersionUID = 4386252299749824077L;

	@JsonProperty("user_id")
	public void setId(String s) {
		id = s;
	}

	@JsonProperty("picture")
	public Photo photo;

	@JsonProperty("is_online")
	public boolean isOnline;

	@JsonProperty("last_seen")
	public String lastSeen;

	@JsonProperty("new_messages")
	public int newMessages;

	/**
	 * Same rule as in Profile: any positive is_vip value counts as VIP, and 0 or a missing key
	 * does not.
	 */
	@Override
	public boolean isVip() {
		return isVip > 0;
	}

}
