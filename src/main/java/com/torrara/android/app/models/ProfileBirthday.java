/*
 * A birth date held as three ints. Profile subtracts one from month when returning it and returns
 * zeros when the birthday is absent.
 */
package com.torrara.android.app.models;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileBirthday implements Serializable {
	private static final long serialVersionUID = -2517214617568463228L;

	public int day;
	public int month;
	public int year;
}
