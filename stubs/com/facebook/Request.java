// Stands in for Facebook Graph API requests: answers "me/albums" for an opened Session from the
// albums of the device's account (FacebookAccount).
package com.facebook;

public class Request {

	/**
	 * Graph-style JSON: {"data":[albums]} for "me/albums", or {"error":{"message":...}} when the
	 * session is not open or the path is not served.
	 */
	public static String get(Session session, String graphPath) {
		if (session == null || session.getAccessToken() == null) {
			return "{\"error\":{\"message\":\"No open session\"}}";
		}
		if (!graphPath.equals("me/albums")) {
			return "{\"error\":{\"message\":\"Unknown path\"}}";
		}
		return FacebookAccount.albums();
	}
}
