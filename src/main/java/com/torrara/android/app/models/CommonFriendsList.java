/*
 * One shared friend, holding only a name and a picture string from the name and pic keys.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonFriendsList implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;
	
	@JsonProperty("name")
	public String name;
	
	@JsonProperty("pic")
	public String pic;
}
