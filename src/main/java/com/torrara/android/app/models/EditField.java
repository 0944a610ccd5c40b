/*
 * One editable field: its label, name, a string-to-string value map, and a multi flag.
 */
package com.torrara.android.app.models;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditField {
	public String label;
	public Map<String, String> values;

	public String name;

	public boolean multi;
}
