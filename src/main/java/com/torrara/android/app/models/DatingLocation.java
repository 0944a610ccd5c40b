/*
 * Location settings holding city, country and region ids plus city and country names.
 * Profile.getDatingLocationString reads a country id of 0 as all countries and a city id of 0 as
 * the country alone.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatingLocation implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;

	@JsonProperty(value = "city_id")
	public int cityId;

	@JsonProperty(value = "city_name")
	public String cityName;

	@JsonProperty(value = "country_id")
	public int countryId;

	@JsonProperty(value = "country_name")
	public String countryName;

	@JsonProperty(value = "region_id")
	public int regionId;
}
