/*
 * A picture with an id, int flags for main and can-be-main, and URLs at four sizes in the nested
 * Http object. The URL getters read http directly, so http must be non-null before any of them is
 * called.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Photo implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;
	
	public String id;
	
	@JsonProperty("can_be_main")
	public int canBeMain;

	@JsonProperty("is_main")
	public int isMain;

	public class Http implements Serializable {
		private static final long serialVersionUID = -2517214617568463228L;
		
		public String original;
		public String large;
		public String medium;
		public String small;
	}

	public Http http;

	public Photo() {

	}

	public String getMediumUrl() {
		return http.medium;
	}

	public String getLargeUrl() {
		return http.large;
	}

	public String getOriginalUrl() {
		return http.original;
	}

	/**
	 * Any positive is_main value counts as true; 0 or a missing key gives false.
	 */
	public boolean isMain() {
		return isMain > 0;
	}

	/**
	 * Profile.chooseSuggestedPicture uses this flag to pick its candidates.
	 */
	public boolean canBeMain() {
		return canBeMain > 0;
	}
}
