/*
 * Event carrying a text string, stored exactly as given to the constructor.
 */
package com.torrara.android.events;

public class ComplimentSendEvent {

	public String text;

	public ComplimentSendEvent(String text) {
		this.text = text;
	}

}
