/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: a view that fetches no
 * ad and takes no room. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Setting the ID twice throws in the real AdView, not here.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
