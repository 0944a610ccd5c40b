/*
 * Paging state for a chat thread: the is_archive, show_next and archive_offset keys, read as ints
 * that default to 0.
 */
package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatThreadInfo {
	@JsonProperty("is_archive")
	public int isArchive;
	
	@JsonProperty("show_next")
	public int showNext;
	
	@JsonProperty("archive_offset")
	public int archiveOffset;
}
