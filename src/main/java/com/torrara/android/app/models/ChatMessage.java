/*
 * One chat message, either parsed from JSON or built from a push message. Helpers classify it by
 * its format code and render its timestamps as text. Both timestamps are Unix seconds and are
 * multiplied by 1000 before becoming Dates; 0 means the time is unset.
 */
package com.torrara.android.app.models;

import android.content.Context;

import com.torrara.android.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage extends BaseModel implements Serializable {
	private static final long serialVersionUID = 5366526622648069847L;

	public static final String MESSAGE_FORMAT_NORMAL = "1";
	public static final String MESSAGE_FORMAT_INTRO = "2";
	public static final String MESSAGE_FORMAT_ADMIN = "8";
	public static final String MESSAGE_FORMAT_SUGGESTED_REQUEST = "9";
	public static final String MESSAGE_FORMAT_POINTS_10 = "14";
	public static final String MESSAGE_FORMAT_BIRTHDAY = "16";
	public static final String MESSAGE_FORMAT_MATCH = "13";
	public static final String MESSAGE_FORMAT_DUMMY = "90";

	public String id;
	public String text;
	public String priority;
	public String fromuser;
	public String touser;
	public String format;

	@JsonProperty("sent")
	public long sentAt;

	@JsonProperty("opened")
	public long openedAt;

	/**
	 * Shared by sentAt() and readAt(). Locale.US makes month names and AM/PM always English.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd. LLL yyyy, hh:mm a", Locale.US);

	/**
	 * kk gives hours 1 to 24, and the device's default locale applies.
	 */
	SimpleDateFormat sdfNumeric = new SimpleDateFormat("dd.MM.yyyy kk:mm");

	public ChatMessage() {

	}

	public boolean isMessage() {
		// Normal, admin and birthday formats count as messages; intro, match, points and the other
		// codes do not.
		return (MESSAGE_FORMAT_NORMAL.equals(format) || MESSAGE_FORMAT_ADMIN.equals(format) || MESSAGE_FORMAT_BIRTHDAY
				.equals(format));
	}

	public String sentAt() {
		// An unset time gives an empty string instead of a 1970 date. For example, sentAt 1 would
		// otherwise become Date(1000).
		if (sentAt == 0)
			return "";
		Date resultDate = new Date(sentAt * 1000);
		return sdf.format(resultDate);
	}

	public String sentAtNumeric() {
		if (sentAt == 0)
			return "";
		Date resultDate = new Date(sentAt * 1000);
		return sdfNumeric.format(resultDate);
	}

	/**
	 * Messages that have not been opened (openedAt 0 or below) show the localized not_yet string
	 * instead of a date.
	 */
	public String readAt(Context context) {
		if (openedAt > 0) {
			Date resultDate = new Date(openedAt * 1000);
			return sdf.format(resultDate);
		} else {
			return context.getString(R.string.not_yet);
		}
	}

	/**
	 * Copies the push fields one to one; priority stays null and openedAt stays 0.
	 */
	public ChatMessage(GCMMessage message) {
		this.id = message.id;
		this.text = message.text;
		this.fromuser = message.senderId;
		this.touser = message.receiverId;
		this.format = message.format;
		this.sentAt = message.sentAt;
	}

	public void setSentAt() {
		// Stores the current time in seconds, the unit that sentAt() and sentAtNumeric() expect.
		this.sentAt = System.currentTimeMillis() / 1000;
	}

	public boolean isMatch() {
		return (MESSAGE_FORMAT_MATCH.equals(format));
	}

}
