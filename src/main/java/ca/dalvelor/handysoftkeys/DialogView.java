package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Root of layout dialog_view: a message window over everything that the service shows until the
 * user touches it.
 */
public class DialogView extends LinearLayout implements ControllableView {
	private WindowManager wm;
	private Runnable callback;
	private boolean isAdded = false;
	/**
	 * Bound to the looper of the thread that builds the view, so it must be built on the main
	 * thread.
	 */
	private Handler handler = new Handler();

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWindowManager(WindowManager wm) {
		this.wm = wm;
	}

	/**
	 * Runs when the user touches the view.
	 */
	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first finger down runs the callback; moves and ups of the same touch do not run
		// it again.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && callback != null) {
			callback.run();
		}
		// True even without a callback, so the rest of the gesture still comes here and not to
		// what lies below.
		return true;
	}

	/**
	 * The background turns to color at once, and end runs after delay ms.
	 */
	public void hideAnimation(int color, int delay, Runnable end) {
		setBackgroundColor(color);
		handler.postDelayed(end, delay);
	}

	@Override
	public synchronized void addToWindow(WindowManager.LayoutParams lp) {
		// The window manager throws on adding a view it already holds, so an added view is taken
		// off first.
		if (isAdded) removeFromWindow();
		// setWindowManager must have been called before this.
		wm.addView(this, lp);
		isAdded = true;
	}

	@Override
	public synchronized void removeFromWindow() {
		if (isAdded) {
			// Immediate, so the view is off before this returns and can be added again at once.
			wm.removeViewImmediate(this);
			isAdded = false;
		}
	}
}
