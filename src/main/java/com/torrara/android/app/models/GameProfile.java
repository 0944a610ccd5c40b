package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameProfile extends Profile {
	private static final long serialVersionUID = 8912955809443831647L;
	
	@JsonProperty("pool_picture")
	public Photo poolPicture;

	/**
	 * Uses the pool picture when present, otherwise the profile's suggested picture.
	 */
	public String getPictureId() {
		return getPoolPicture().id;
	}

	private Photo getPoolPicture() {
		return (poolPicture != null) ? poolPicture : getSuggestedPicture();
	}

	public String getPoolPhotoUrl() {
		return getPoolPicture().getLargeUrl();
	}
}
