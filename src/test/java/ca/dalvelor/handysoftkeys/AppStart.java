package ca.dalvelor.handysoftkeys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start in its host: the user has granted the overlay permission and opens the app from
 * the launcher; the host starts the service that the activity asks for and prints its windows.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(NavBarInitActivity.class, launch).setup();
		Intent service = shadowOf(app).getNextStartedService();
		NavBarService navBar = Robolectric.buildService(NavBarService.class, service).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager wm = (WindowManager) navBar.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (!(v instanceof ControllableView)) continue;
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			System.out.println(v.getClass().getSimpleName() + " at x=" + lp.x + " y=" + lp.y
					+ ", " + v.getWidth() + "x" + v.getHeight() + " px");
		}
	}
}
