package ca.dalvelor.handysoftkeys;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_OUTSIDE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import ca.dalvelor.handysoftkeys.PersistenceManager.I;
import ca.dalvelor.handysoftkeys.PersistenceManager.L;
import ca.dalvelor.handysoftkeys.PersistenceManager.S;

/**
 * The overlay as its user runs it, on Robolectric's default 320x470 px portrait screen at
 * density 1: the pie has radius 118 and its centre at (121, 121) when docked right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavBarServiceTest extends AppTestBase {

	/**
	 * The opacity the view draws with at (x, y).
	 */
	static int alphaAt(View v, int x, int y) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The unsigned shift takes the top byte as 0..255; a signed shift would give negative
		// values for opaque pixels.
		return b.getPixel(x, y) >>> 24;
	}

	/**
	 * The accessibility service as the system runs it once the user has enabled it.
	 */
	ShadowAccessibilityService enableAccessibility() {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"ca.dalvelor.handysoftkeys/ca.dalvelor.handysoftkeys.NavKeyAccessibilityService");
		NavKeyAccessibilityService keys = Robolectric.buildService(NavKeyAccessibilityService.class).create().get();
		// The system would make this call once the user enabled the service; here it is called by
		// hand.
		keys.onServiceConnected();
		return shadowOf(keys);
	}

	/**
	 * Touches the trigger spot, slides to (x, y) of the pie docked right and lets go there.
	 */
	static void slide(NavBarService s, int x, int y) {
		touch(s.triggerSpot, ACTION_DOWN, 10, 20);
		idle(0);
		View spot = s.triggerSpot, pie = s.pieControls;
		// The touch stays with the spot, which sits at the pie's right edge and its vertical
		// middle, so pie (x, y) becomes spot (x - dx, y - dy).
		int dx = pie.getWidth() - spot.getWidth(), dy = pie.getHeight() / 2 - spot.getHeight() / 2;
		touch(spot, ACTION_MOVE, x - dx, y - dy);
		touch(spot, ACTION_UP, x - dx, y - dy);
		idle(0);
	}

	static void tap(View v, float x, float y) {
		touch(v, ACTION_DOWN, x, y);
		touch(v, ACTION_UP, x, y);
		idle(0);
	}

	@Test
	public void launcherAsksForOverlayPermissionThenStartsServiceThenSaysItRuns() {
		ShadowSettings.setCanDrawOverlays(false);
		NavBarInitActivity first = Robolectric.buildActivity(NavBarInitActivity.class).setup().get();
		Intent ask = shadowOf(first).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(first.isFinishing());
		// The user grants it and comes back.
		ShadowSettings.setCanDrawOverlays(true);
		// The result code does not matter: the activity checks the permission again and, finding
		// it granted, starts the service.
		shadowOf(first).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(first.isFinishing());
		assertEquals(NavBarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With the permission granted, a new launch starts the service at once.
		Robolectric.buildActivity(NavBarInitActivity.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NavBarService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(NavBarService.class, started).create();
		// Once the service runs, the launcher only says so and starts nothing.
		Robolectric.buildActivity(NavBarInitActivity.class).create();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("Handy Soft Keays is up.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceShowsTriggerSpotOnSavedEdgeOrThePieWhenItStays() {
		NavBarService s = startService();
		assertEquals(Arrays.asList(s.triggerSpot), windows());
		// Docked right: the spot's centre sits on the right edge, at the saved place.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.triggerSpot.getLayoutParams();
		// Offsets are from the screen's centre: 160 is half of 320, the right edge.
		assertEquals(160, lp.x);
		assertEquals(0, lp.y);

		s.onDestroy();
		// A message from the settings screen no longer reaches the stopped service.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE").putExtra("COMMAND", 3));
		idle(0);
		// With staying on, the next start shows the pie and no trigger spot.
		pm.setInt(I._controlStayPermanently, 1);
		s = startService();
		assertEquals(Arrays.asList(s.pieControls), windows());
	}

	@Test
	public void reloadingTheDefaultKeysKeepsTheirPlaces() {
		NavBarService s = startService();
		List<Executable> keys = Arrays.asList(s.pieControls.defaultActions);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE")
				.putExtra("COMMAND", 4).putExtra("DATA", 64));
		idle(0);
		assertEquals(keys, Arrays.asList(s.pieControls.defaultActions));
	}

	@Test
	public void anAppWhoseIconIsNotABitmapStillJoinsTheAppList() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.packageName = "com.example.shapes";
		info.activityInfo.name = "com.example.shapes.Main";
		info.nonLocalizedLabel = "Shapes";
		GradientDrawable icon = new GradientDrawable();
		// A GradientDrawable has no size of its own. It needs one before it can be drawn into a
		// bitmap.
		icon.setSize(90, 90);
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.shapes", icon);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		NavBarService s = startService();
		assertEquals("Shapes", s.em.getExecutable("com.example.shapes/com.example.shapes.Main").getName());
	}

	@Test
	public void recentAppsBackgroundFitsItsBackgroundAroundTheChildrenAndDrawsWithoutOne() {
		View bare = new RecentApplicationsBackground(app);
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(bare, new WindowManager.LayoutParams(50, 50));
		idle(0);
		// Without attributes or a background, drawing must still not throw.
		bare.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));

		RecentApplicationsBackground red = new RecentApplicationsBackground(app,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#ffff0000").build());
		red.addView(new View(app), new LinearLayout.LayoutParams(20, 20));
		red.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		red.layout(0, 0, 100, 100);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		red.draw(new Canvas(b));
		// The child sits at rows 40..60; red shows only there, under the dim layer.
		assertEquals(0xFF400000, b.getPixel(5, 50));
		assertEquals(0, Color.red(b.getPixel(5, 10)));
	}

	@Test
	public void triggerSpotOpensThePieAndFadesStepByStepUntilTouchedOutside() {
		NavBarService s = startService();
		View spot = s.triggerSpot;
		// The fill's rows are anti-aliased lines, so its pixels show less than the paint's opacity.
		// Over 800 ms it fades in ten steps, the last one down to nothing.
		List<Integer> steps = fade(spot, 5, 20);
		// The starting opacity plus ten steps.
		assertEquals(11, steps.size());
		assertEquals(0, (int) steps.get(10));
		touch(spot, ACTION_OUTSIDE, 0, 0);
		// A touch outside brings the spot back to its starting opacity at once.
		assertEquals(steps.get(0), (Integer) alphaAt(spot, 5, 20));

		touch(spot, ACTION_DOWN, 10, 20);
		idle(0);
		// The spot stays beneath the pie, which is added after it.
		assertEquals(Arrays.asList(spot, s.pieControls), windows());
	}

	@Test
	public void slidingToASectorRunsItsKeyThroughTheAccessibilityServiceAndHidesThePie() {
		ShadowAccessibilityService keys = enableAccessibility();
		NavBarService s = startService();
		// The upper sector: 30 px left of and 70 px above the centre (121, 121), 67 degrees above
		// the axis and 76 px from the centre.
		slide(s, 91, 51);
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), keys.getGlobalActionsPerformed());
		// After the release, the pie is gone within 300 ms.
		idle(300);
		assertFalse(windows().contains(s.pieControls));
	}

	@Test
	public void withoutAccessibilityAKeyOpensItsSettingsAndTheDialogUntilTouched() {
		NavBarService s = startService();
		// The middle sector: 80 px straight left of the centre.
		slide(s, 41, 121);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(windows().contains(s.dialog));
		touch(s.dialog, ACTION_DOWN, 5, 5);
		// Lets the dialog's delayed removal run.
		idle(60);
		assertFalse(windows().contains(s.dialog));
	}

	@Test
	public void aFailingKeyShowsAToast() {
		NavBarService s = startService();
		// A key whose run throws; the service catches the throw and shows a toast.
		s.pieControls.setDefaultActions(new Executable[] {new ExecutableAdapter("Broken", "", null, Executable.Type.INSTALLED_APPS) {
			@Override
			public void run() {
				throw new IllegalStateException();
			}
		}});
		slide(s, 91, 51);
		assertEquals("The action is not available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyKeepsThePieOpenWhenSetToKeepIt() {
		ShadowAccessibilityService keys = enableAccessibility();
		NavBarService s = startService();
		// The lower sector, Back; by default the pie stays open after it.
		slide(s, 91, 191);
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), keys.getGlobalActionsPerformed());
		idle(300);
		assertTrue(windows().contains(s.pieControls));
	}

	@Test
	public void accessibilityServicePerformsTheThreeKeys() {
		ShadowAccessibilityService keys = enableAccessibility();
		for (String key : new String[] {"availibility.key.back", "availibility.key.home", "availibility.key.recents"}) {
			// Plain app broadcasts; the global actions keep the order in which the broadcasts were
			// sent.
			app.sendBroadcast(new Intent(key));
		}
		idle(0);
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
				AccessibilityService.GLOBAL_ACTION_RECENTS), keys.getGlobalActionsPerformed());
	}

	@Test
	public void doubleTapOnThePiesCentreOpensSettings() {
		NavBarService s = startService();
		tap(s.triggerSpot, 10, 20);
		// (115, 121) lies 6 px left of the centre, inside the centre circle. One tap starts
		// nothing; a second one opens settings.
		tap(s.pieControls, 115, 121);
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(s.pieControls, 115, 121);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	/**
	 * Long presses the trigger spot, moves it by (dx, dy) and lets go.
	 */
	static void drag(NavBarService s, int dx, int dy) {
		touch(s.triggerSpot, ACTION_DOWN, 10, 20);
		// A second without moving makes it a long press, which starts the drag.
		idle(1000);
		touch(s.triggerSpot, ACTION_MOVE, 10 + dx, 20 + dy);
		idle(0);
		touch(s.triggerSpot, ACTION_UP, 10 + dx, 20 + dy);
		idle(0);
	}

	@Test
	public void dragDocksOnTheNearestEdgeAndSavesThePlaceForThisOrientation() {
		NavBarService s = startService();
		// From x 10 to -290, past the left edge, so left is the nearest edge; y moves down 50.
		drag(s, -300, 50);
		assertEquals(Gravity.LEFT, pm.getInt(I._portGravity));
		assertEquals(50, pm.getInt(I._portLocation));
		// The landscape place keeps its default.
		assertEquals(Gravity.TOP, pm.getInt(I._landGravity));
		assertEquals(Arrays.asList(s.triggerSpot), windows());
		// Its centre half its width in from the left edge.
		assertEquals(-160 + 11, ((WindowManager.LayoutParams) s.triggerSpot.getLayoutParams()).x);
	}

	@Test
	public void dragKeepsThePieOnTheScreen() {
		NavBarService s = startService();
		// Far below the screen, a little left: the pie docks at the bottom, its centre its radius
		// plus edge (121 px) in from the right side.
		drag(s, -100, 1000);
		assertEquals(Gravity.BOTTOM, pm.getInt(I._portGravity));
		// The centre x measured from the screen's middle: 320 - 121 - 160 = 39.
		assertEquals(320 - 121 - 160, pm.getInt(I._portLocation));
	}

	@Test
	public void dragIsOffWhenDisabled() {
		pm.setInt(I._dragDropEnabled, 0);
		NavBarService s = startService();
		drag(s, -300, 50);
		assertEquals(Gravity.RIGHT, pm.getInt(I._portGravity));
		// No drag starts at all, rather than a drag that is not saved.
		assertFalse(s.isDragging);
	}

	@Test
	public void orientationChangeMovesTheControlsToThatOrientationsPlace() {
		pm.setInt(I._landGravity, Gravity.BOTTOM);
		pm.setInt(I._landLocation, 30);
		NavBarService s = startService();
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		s.onConfigurationChanged(landscape);
		idle(0);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.triggerSpot.getLayoutParams();
		assertEquals(30, lp.x);
		// In landscape, the bottom edge is 320 / 2 below the centre. The spot is now 23 tall and
		// sits half in: 160 - 11 = 149.
		assertEquals(320 / 2 - 11, lp.y);
		// Along the bottom edge the spot lies across: height and width swap.
		assertEquals(40, s.triggerSpot.getWidth());
		assertEquals(23, s.triggerSpot.getHeight());
	}

	@Test
	public void pressingTheCentreWhenAnAdIsDueShowsTheAdOverlayUntilTouched() {
		// A last showing at time 0 makes the ad due at once.
		pm.setLong(L._ad_value_last, 0);
		NavBarService s = startService();
		tap(s.triggerSpot, 10, 20);
		tap(s.pieControls, 115, 121);
		assertTrue(windows().contains(s.adDialog));
		touch(s.adDialog, ACTION_DOWN, 5, 5);
		idle(60);
		assertFalse(windows().contains(s.adDialog));
		// The next one is due only after the interval.
		idle(1000);
		tap(s.pieControls, 115, 121);
		assertFalse(windows().contains(s.adDialog));
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		pm.setInt(I._controlSize, 90);
		pm.setLong(L._ad_value_last, 1234L);
		pm.setStr(S._defaultKey1, "Home Key");
		// Clears only the singletons; the stored file stays, as it would after a restart.
		freshInstall();
		assertEquals(90, pm.getInt(I._controlSize));
		assertEquals(1234L, pm.getLong(L._ad_value_last));
		assertEquals("Home Key", pm.getStr(S._defaultKey1));
		// Untouched settings keep their defaults; unknown ones read as nothing.
		assertEquals(40, pm.getInt(I._triggerHeight));
		assertEquals(0, pm.getInt(I.length));
		assertEquals("", pm.getStr(-1));
	}

	/**
	 * Sectors are 60 degrees wide around the pie's axis, between the centre circle and the rim.
	 */
	@Test
	public void sectorChoiceFollowsAngleAndRing() {
		ShadowAccessibilityService keys = enableAccessibility();
		pm.setInt(I._controlStayPermanently, 1);
		NavBarService s = startService();
		View pie = s.pieControls;
		tap(pie, 91, 51);		// upper
		tap(pie, 41, 121);		// middle
		tap(pie, 91, 191);		// lower
		// (-70, -39) from the centre is atan(39 / 70) = 29.1 degrees. The next tap, (-69, -41), is
		// 30.7 degrees.
		tap(pie, 51, 82);		// 29 degrees above the axis: middle
		tap(pie, 52, 80);		// 31 degrees: upper
		tap(pie, 110, 121);		// the centre circle: none
		// (-116, -116) is 164 px from the centre, beyond the radius of 118.
		tap(pie, 5, 5);			// beyond the rim: none
		// 2 px right of the centre, on the far side of the docked edge.
		tap(pie, 123, 121);		// behind the edge: none
		List<Integer> expected = Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_HOME,
				AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_RECENTS);
		assertEquals(expected, keys.getGlobalActionsPerformed());

		// Docked at the top, the key right of the centre is the first one.
		s.onDestroy();
		keys.getGlobalActionsPerformed().clear();
		pm.setInt(I._portGravity, Gravity.TOP);
		s = startService();
		pie = s.pieControls;
		// Right of the centre gives Recents and left gives Back, so the key order turns with the
		// edge.
		tap(pie, 191, 33);
		tap(pie, 51, 33);
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK),
				keys.getGlobalActionsPerformed());
	}

	/**
	 * The opacities that the view at (x, y) goes through while the looper runs its tasks.
	 */
	static List<Integer> fade(View v, int x, int y) {
		List<Integer> steps = new ArrayList<>(Arrays.asList(alphaAt(v, x, y)));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops when no task is scheduled, and after 200 tasks, so a task that keeps reposting
		// cannot hang the test.
		for (int i = 0; i < 200 && !looper.getNextScheduledTaskTime().isZero(); i++) {
			looper.runToNextTask();
			int alpha = alphaAt(v, x, y);
			// Only changes are kept, so tasks that redraw the same opacity add nothing.
			if (alpha != steps.get(steps.size() - 1)) steps.add(alpha);
		}
		return steps;
	}

	@Test
	public void pieFadesSlowlyAfterReleaseAndFastAfterATouchOutside() {
		NavBarService s = startService();
		tap(s.triggerSpot, 10, 20);
		View pie = s.pieControls;
		// Opacity 255 over 500 ms: nine steps of 29, then the pie is gone.
		assertEquals(Arrays.asList(255, 226, 197, 168, 139, 110, 81, 52, 23), fade(pie, 100, 121));
		assertFalse(windows().contains(pie));

		tap(s.triggerSpot, 10, 20);
		touch(pie, ACTION_OUTSIDE, 0, 0);
		// Four times the step: gone after two.
		assertEquals(Arrays.asList(255, 139, 23), fade(pie, 100, 121));
		assertFalse(windows().contains(pie));
	}
}
