package ca.dalvelor.handysoftkeys;

import android.view.WindowManager;

/**
 * A view that puts itself on the screen as its own window and takes itself off again.
 */
public interface ControllableView {
	void addToWindow(WindowManager.LayoutParams lp);

	/**
	 * In DialogView, removing a view that is not added does nothing, and adding twice re-adds it.
	 */
	void removeFromWindow();
}
