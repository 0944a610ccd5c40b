package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GameProfile extends Profile {
	private static final long serialVersionUID = 8912955809443831647L;
	
	@JsonProperty("pool_picture")
	public Photo poolPicture;

	/**
	 * Uses the pool picture when present, otherwise the profile's suggested picture; null when it
	 * has neither.
	 */
	public String getPictureId() {
		return getPoolPicture() != null ? getPoolPicture().id : null;
	}

	private Photo getPoolPicture() {
		return (poolPicture != null) ? poolPicture : getSuggestedPicture();
	}

	/**
	 * Without a pool picture this is the profile's large picture, which falls back to the
	 * no-photo image.
	 */
	public String getPoolPhotoUrl() {
		return poolPicture != null ? poolPicture.getLargeUrl() : getLargePictureUrl();
	}
}
