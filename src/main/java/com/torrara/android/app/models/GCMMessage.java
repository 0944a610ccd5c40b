/*
 * A push payload for one chat message: ids, text, sender picture, format code and send time in
 * seconds. ChatMessage's constructor copies its fields into a chat message, but it does not copy
 * senderPicture, priority or username.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GCMMessage implements Serializable {
	private static final long serialVersionUID = 5366526622648069847L;

	@JsonProperty("message_id")
	public String id;

	@JsonProperty("message_text")
	public String text;

	@JsonProperty("sender_picture")
	public String senderPicture;

	@JsonProperty("sender_id")
	public String senderId;

	@JsonProperty("receiver_id")
	public String receiverId;

	@JsonProperty("message_sent_at")
	public long sentAt;

	@JsonProperty("message_format")
	public String format;

	public String priority;

	public String username;

	/**
	 * Unlike ChatMessage.isMessage, only the normal format counts here; admin and birthday formats
	 * return false.
	 */
	public boolean isMessage() {
		return ChatMessage.MESSAGE_FORMAT_NORMAL.equals(format);
	}

	public boolean isMatch() {
		return ChatMessage.MESSAGE_FORMAT_MATCH.equals(format);
	}
}
