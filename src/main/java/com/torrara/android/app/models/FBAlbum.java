/*
 * A photo album read from JSON, with its photos nested under photos.data. Helpers look up the
 * cover picture by id and expose the photo list.
 */
package com.torrara.android.app.models;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FBAlbum {
	public String id;
	public String name;
	
	public int count;
	
	public Photos photos;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public class Photos {
		public ArrayList<FBPhoto> data;
	}

	@JsonProperty("cover_photo")
	public String coverPhoto;
	
	@JsonProperty("created_time")
	public String createdAt;
	
	public String getCoverPhotoUrl() {
		if (photos != null && photos.data != null) {
			for (FBPhoto photo : photos.data) {
				if (photo.id.equals(coverPhoto))
					return photo.picture;
			}
		}
		return "http://";
	}
	
	public List<FBPhoto> getPhotos() {
		// Returns null, not an empty list, when the photos object is absent.
		return photos != null ? photos.data : null;
	}
}
