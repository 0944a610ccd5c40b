/*
 * One album photo: id, name, image strings, pixel width and height, and creation time. It appears
 * in FBAlbum's photos.data list.
 */
package com.torrara.android.app.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FBPhoto extends BaseModel {
	public String id;
	public String name;
	public String icon;
	public String source;
	public String picture;

	public int width;
	public int height;

	@JsonProperty("created_time")
	public String createdAt;

}
