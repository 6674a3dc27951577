package ca.dalvelor.handysoftkeys;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start in its host: the user has granted the overlay permission and opens the app from
 * the launcher; the host starts the service that the activity asks for and prints its windows.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		// Without the permission, the activity asks for it and does not start the service.
		ShadowSettings.setCanDrawOverlays(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(NavBarInitActivity.class, launch).setup();
		// The shadow only records the start; the service is then built by hand with that same
		// intent.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NavBarService.class, service).create();
		// Runs the posted work, so the windows have been laid out and have their size.
		idle(0);
		for (View v : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			// lp.x and lp.y are the window's offsets as the service set them. The size is in
			// pixels at the screen's density.
			System.out.println(v.getClass().getSimpleName() + " at x=" + lp.x + " y=" + lp.y
					+ ", " + v.getWidth() + "x" + v.getHeight() + " px");
		}
	}
}
