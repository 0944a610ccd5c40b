// Stands in for the Google Mobile Ads PublisherAdRequest: a request for an interstitial, made by
// its Builder.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
