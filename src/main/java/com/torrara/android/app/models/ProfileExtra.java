/*
 * Extra profile details, most of them stored both as display text (the _string keys) and as raw
 * codes (the _raw keys). Profile returns the text fields through its getters, with empty strings
 * as the fallback. It checks purposesRaw for numeric purpose codes.
 */
package com.torrara.android.app.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileExtra implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;
	
	@JsonProperty("children_string")
	public String children;
	
	@JsonProperty("children_raw")
	public Integer childrenRaw;

	@JsonProperty("education_string")
	public String education;

	@JsonProperty("education_raw")
	public Integer educationRaw;

	@JsonProperty("languages_string")
	public String languages;

	@JsonProperty("languages_raw")
	public ArrayList<Integer> languagesRaw;

	@JsonProperty("main_lang_string")
	public String mainLanguage;

	@JsonProperty("purposes_string")
	public String purposes;

	/**
	 * Starts as an empty list, yet Profile still checks it for null before using it.
	 */
	@JsonProperty("purposes_raw")
	public ArrayList<Integer> purposesRaw = new ArrayList<Integer>();

	@JsonProperty("religion_string")
	public String religion;

	@JsonProperty("smoking_string")
	public String smoking;

	@JsonProperty("smoking_raw")
	public Integer smokingRaw;
}
