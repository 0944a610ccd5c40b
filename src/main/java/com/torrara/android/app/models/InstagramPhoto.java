/*
 * One entry of Profile.instagramPhotos, with every value kept as a string: creation time, fuzzy
 * date text, the photo and small_photo strings, and a username.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramPhoto implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;
	
	@JsonProperty("created_time")
	public String ceatedTime;
	
	@JsonProperty("fuzzy_date")
	public String fuzzyDate;
	
	@JsonProperty("photo")
	public String photo;
	
	@JsonProperty("small_photo")
	public String smallPhoto;
	
	@JsonProperty("username")
	public String username;

}
