/*
 * Stand-in for the ad service's ad request, which is not rebuilt here: it asks for nothing. Only
 * the members that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
