/*
 * Holds the parsed result of a town search: error and login flags, an error message and the list
 * of matching towns. The helpers read that list by name or count, and each treats a null list as
 * empty.
 */
package com.torrara.android.api.response;

import com.torrara.android.app.models.Town;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TownSearchResponse extends Response {

	@JsonProperty("is_error")
	public int isError;

	@JsonProperty("is_logged")
	public int isAuthenticated;

	@JsonProperty("error_text")
	public String errorText;

	@JsonProperty("found_towns")
	public ArrayList<Town> towns;

	@Override
	public boolean success() {
		// Any is_error below 1 counts as success, including a missing field that stays 0.
		if (isError < 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAuthenticated() {
		return isAuthenticated == 1 ? true : false;
	}

	public ArrayList<String> getTownNames() {
		ArrayList<String> res = new ArrayList<String>();
		if (towns != null) {
			for (Town town : towns) {
				res.add(town.townName);
			}
		}
		return res;
	}

	/**
	 * Returns the id of the first town whose name matches exactly, case included, or an empty
	 * string when nothing matches.
	 */
	public String getTownIdByName(String townName) {
		if (towns != null) {
			for (Town town : towns) {
				if (town.townName.equals(townName)) {
					return town.townId;
				}
			}
		}
		return "";
	}

	public Town getTownByName(String townName) {
		if (towns != null) {
			for (Town town : towns) {
				if (town.townName.equals(townName)) {
					return town;
				}
			}
		}
		return null;
	}

	public int getCount() {
		int count = 0;
		if (towns != null) {
			count = towns.size();
		}
		return count;
	}
}
