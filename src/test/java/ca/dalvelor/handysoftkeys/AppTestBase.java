/*
 * Sets up and supports the Robolectric tests. Before each test, reflection sets the static
 * singleton field of each listed class to null and clears the service's running flag, so nothing
 * carries over from an earlier test. The application and its PersistenceManager are then fetched
 * anew. The helpers start the service and let its posted work run, advance the paused main looper,
 * list the app's overlay windows and dispatch single touch events.
 */
package ca.dalvelor.handysoftkeys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Each test starts as a fresh install: the app's singletons are cleared, since Robolectric keeps
 * static fields between tests.
 */
public abstract class AppTestBase {
	Application app;
	PersistenceManager pm;

	@Before
	public void freshInstall() throws Exception {
		for (Class<?> c : new Class<?>[] {PersistenceManager.class, Global.class, ExecutableManager.class, AdMgr.class,
				LocalBroadcastManager.class}) {
			// LocalBroadcastManager keeps its singleton in mInstance, and each of the four app
			// classes here in a field named instance. getDeclaredField throws if a name does not
			// exist, which fails the setup.
			Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// A static flag as well, so the next service starts as if none had run.
		NavBarService.running = false;
		app = RuntimeEnvironment.getApplication();
		// Fetched after the reset, so this is a new manager, not the previous test's.
		pm = PersistenceManager.getInstance(app);
	}

	NavBarService startService() {
		NavBarService service = Robolectric.buildService(NavBarService.class).create().get();
		// Runs the tasks the service posted while it was created, so its windows are in place
		// before the test looks.
		idle(0);
		return service;
	}

	static void idle(long ms) {
		// Moves the main looper's clock by ms and runs each task that falls due. With 0 it runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The app's own windows, in the order they were added.
	 */
	List<View> windows() {
		List<View> views = new ArrayList<>();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Other views held by the window manager are left out.
			if (v instanceof ControllableView) views.add(v);
		}
		return views;
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the pool once it has been dispatched.
		e.recycle();
	}
}
