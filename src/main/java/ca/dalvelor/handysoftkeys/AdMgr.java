package ca.dalvelor.handysoftkeys;

import ca.dalvelor.handysoftkeys.PersistenceManager.L;

/**
 * Tells when the ad overlay is due: once the stored interval has passed since it was last shown.
 */
public class AdMgr {
	private static AdMgr instance;
	private NavBarService context;
	private PersistenceManager pm;

	private AdMgr(NavBarService context) {
		this.context = context;
		pm = PersistenceManager.getInstance(context);
	}

	/**
	 * Only the first caller's service is kept; later calls return that instance, whatever context
	 * they pass.
	 */
	public static AdMgr getInstance(NavBarService context) {
		if (instance == null) {
			synchronized (AdMgr.class) {
				if (instance == null) {
					instance = new AdMgr(context);
				}
			}
		}
		return instance;
	}

	/**
	 * A stored last time of 0 makes the ad due at once unless the interval is larger than the
	 * current time.
	 */
	public boolean ok() {
		return System.currentTimeMillis() - pm.getLong(L._ad_value_last) >= pm.getLong(L._ad_value_a);
	}

	/**
	 * Stores the time, then asks the service to show the overlay.
	 */
	public void show() {
		// The time is stored before showing, so ok() turns false right away even if showing fails.
		pm.setLong(L._ad_value_last, System.currentTimeMillis());
		context.showAdView();
	}
}
