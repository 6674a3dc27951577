package ca.dalvelor.handysoftkeys;

import android.graphics.Bitmap;

/**
 * What a pie key does: a virtual key or an installed app, with the name and icon it shows.
 */
public interface Executable {
	enum Type {
		VIRTUAL_KEYS, INSTALLED_APPS
	}

	String getName();

	/**
	 * May be null, then the key shows no icon.
	 */
	Bitmap getIcon();

	/**
	 * May throw; a failing key shows a toast to the user.
	 */
	void run();
}
