/*
 * An age range read from the JSON keys from and to; both default to 0 when they are absent.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatingAges implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;

	@JsonProperty(value = "from")
	public int ageFrom;

	@JsonProperty(value = "to")
	public int ageTo;
}
