// Stands in for the VK account signed in on the device (the VK app's side). Empty until a test
// or the start calls signIn.
package com.vk.sdk;

import android.util.Base64;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public final class VKAccount {

	private static Map<String, Object> sFields;

	private VKAccount() {
	}

	/**
	 * Signs an account in on the device. gender is "male" or "female", birthdate "MM/dd/yyyy",
	 * locationName "City, Country".
	 */
	public static synchronized void signIn(String id, String name, String email, String gender, String birthdate, String cityId, String locationName, String countryId) {
		Map<String, Object> location = new LinkedHashMap<String, Object>();
		location.put("city_id", cityId);
		location.put("name", locationName);
		location.put("country_id", countryId);
		sFields = new LinkedHashMap<String, Object>();
		sFields.put("id", id);
		sFields.put("name", name);
		sFields.put("email", email);
		sFields.put("gender", gender);
		sFields.put("birthdate", birthdate);
		sFields.put("location", location);
	}

	public static synchronized void signOut() {
		sFields = null;
	}

	/**
	 * "vk." and the account's fields as base64url JSON, or null when no account is signed in.
	 */
	static synchronized String token() {
		if (sFields == null) {
			return null;
		}
		try {
			byte[] json = new ObjectMapper().writeValueAsString(sFields).getBytes(Charset.forName("UTF-8"));
			return "vk." + Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized String email() {
		return sFields == null ? null : (String) sFields.get("email");
	}
}
