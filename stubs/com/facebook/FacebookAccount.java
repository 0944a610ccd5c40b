// Stands in for the Facebook account signed in on the device (the Facebook app's side): who is
// signed in and their photo albums. Empty until a test or the start calls signIn.
package com.facebook;

import android.util.Base64;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FacebookAccount {

	private static Map<String, Object> sFields;
	private static List<Map<String, Object>> sAlbums = new ArrayList<Map<String, Object>>();

	private FacebookAccount() {
	}

	/**
	 * Signs an account in on the device, with no albums. gender is "male" or "female", birthday
	 * "MM/dd/yyyy", locationName "City, Country".
	 */
	public static synchronized void signIn(String id, String name, String email, String gender, String birthday, String locationName) {
		sFields = new LinkedHashMap<String, Object>();
		sFields.put("id", id);
		sFields.put("name", name);
		sFields.put("email", email);
		sFields.put("gender", gender);
		sFields.put("birthday", birthday);
		sFields.put("location", Collections.singletonMap("name", locationName));
		sAlbums = new ArrayList<Map<String, Object>>();
	}

	public static synchronized void signOut() {
		sFields = null;
		sAlbums = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Adds an empty album to the signed-in account. createdTime is Graph style, e.g.
	 * "2015-03-01T10:00:00+0000".
	 */
	public static synchronized void addAlbum(String albumId, String name, String createdTime) {
		Map<String, Object> album = new LinkedHashMap<String, Object>();
		album.put("id", albumId);
		album.put("name", name);
		album.put("count", 0);
		album.put("cover_photo", null);
		album.put("created_time", createdTime);
		album.put("photos", Collections.singletonMap("data", new ArrayList<Object>()));
		sAlbums.add(album);
	}

	/**
	 * Adds a photo to an album added before; the album's first photo is its cover. url is both
	 * the picture and the source.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void addPhoto(String albumId, String photoId, String name, String url, int width, int height, String createdTime) {
		for (Map<String, Object> album : sAlbums) {
			if (album.get("id").equals(albumId)) {
				Map<String, Object> photo = new LinkedHashMap<String, Object>();
				photo.put("id", photoId);
				photo.put("name", name);
				photo.put("picture", url);
				photo.put("source", url);
				photo.put("width", width);
				photo.put("height", height);
				photo.put("created_time", createdTime);
				List<Object> photos = ((Map<String, List<Object>>) album.get("photos")).get("data");
				photos.add(photo);
				album.put("count", photos.size());
				if (album.get("cover_photo") == null) {
					album.put("cover_photo", photoId);
				}
				return;
			}
		}
		throw new IllegalArgumentException("No album " + albumId);
	}

	/**
	 * "fb." and the account's fields as base64url JSON, or null when no account is signed in.
	 */
	static synchronized String token() {
		if (sFields == null) {
			return null;
		}
		byte[] json = json(sFields).getBytes(Charset.forName("UTF-8"));
		return "fb." + Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	static synchronized String albums() {
		return json(Collections.singletonMap("data", sAlbums));
	}

	private static String json(Object value) {
		try {
			return new ObjectMapper().writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
