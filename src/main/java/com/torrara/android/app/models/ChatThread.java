/*
 * One page of a conversation: its messages plus paging and archive info. messages starts as an
 * empty list.
 */
package com.torrara.android.app.models;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatThread {
	public ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	public ChatThreadInfo info;
}
