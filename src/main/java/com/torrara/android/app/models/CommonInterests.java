/*
 * Interests shared with another user. The total count is read separately from the interests list,
 * so nothing here ties total to interests.size().
 */
package com.torrara.android.app.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonInterests implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;
	
	@JsonProperty("total")
	public int total;
	
	@JsonProperty("interests")
	public ArrayList<CommonInterestsList> interests = new ArrayList<CommonInterestsList>();
}
