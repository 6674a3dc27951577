/*
 * Tests the settings screen against a running service. open() starts the service once per test,
 * records every message the screen broadcasts to it, and builds a new activity each time, so the
 * screen reloads what is stored. press() clicks a button and returns the COMMAND and DATA extras
 * of the latest message. As the tests show, Save sends command 4 with flag 16 when trigger spot
 * settings changed, 32 when pie settings changed, and 0 when neither did; Cancel sends command 3.
 * Other tests read the saved config file, drive the colour picker by touch and open the About
 * dialog.
 */
package ca.dalvelor.handysoftkeys;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ca.dalvelor.handysoftkeys.PersistenceManager.I;

/**
 * The settings screen opened while the service runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {
	NavBarService service;
	SettingsActivity settings;
	/**
	 * Each message sent to the service, in order; press() reads only the last.
	 */
	List<Intent> sent = new ArrayList<>();

	/**
	 * Opens the settings, starting the service first if it does not run yet.
	 */
	void open() {
		// service stays null until the first call, so the recording receiver is registered once
		// per test.
		if (service == null) {
			service = startService();
			// Registered on the same local broadcast manager as the service, so the service still
			// receives each message and this receiver only records a copy.
			LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					sent.add(intent);
				}
			}, new IntentFilter("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE"));
		}
		// setup() takes the activity through create, start and resume, so its views exist and show
		// the stored values.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	<T extends View> T view(int id) {
		// The generic return lets callers assign to a SeekBar or CheckBox without a cast; a wrong
		// type fails with ClassCastException at the assignment.
		return settings.findViewById(id);
	}

	/**
	 * Presses a button and returns the command and flags that reached the service.
	 */
	List<Integer> press(int button) {
		view(button).performClick();
		// The local broadcast is delivered through the main looper, so the looper must run before
		// the message reaches the list.
		idle(0);
		// Throws if nothing has been sent yet.
		Intent last = sent.get(sent.size() - 1);
		// A missing extra reads as 0.
		return Arrays.asList(last.getIntExtra("COMMAND", 0), last.getIntExtra("DATA", 0));
	}

	Properties configFile() throws Exception {
		Properties p = new Properties();
		// The stream is closed by try-with-resources even if loading fails.
		try (InputStream in = app.openFileInput(PersistenceManager.CONFIG_FILE)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void showsTheStoredSettings() {
		pm.setInt(I._controlStayPermanently, 1);
		open();
		SeekBar width = view(R.id.triggerButtonWidthSeek);
		assertEquals(50, width.getMax());
		// Progress is the stored width less the minimum of 5: 23 gives 18, and 18 of the maximum
		// 50 shows as 36%.
		assertEquals(23 - 5, width.getProgress());
		assertEquals("[ 36% ]", ((TextView) view(R.id.triggerButtonWidthDescription)).getText().toString());
		assertEquals("[ opaque ]", ((TextView) view(R.id.triggerButtonTransparencyDescription)).getText().toString());
		// 118 is the pie's default radius on the default test screen.
		assertEquals(118 - Global.getInstance(app).minRadius, ((SeekBar) view(R.id.controlButtonSizeSeek)).getProgress());
		assertTrue(((CheckBox) view(R.id.controlButtonBackKeyCheck)).isChecked());
		assertTrue(((RadioButton) view(R.id.controlButtonStayYes)).isChecked());
		assertFalse(((RadioButton) view(R.id.controlButtonStayNo)).isChecked());
		assertTrue(((RadioButton) view(R.id.dragDropEnabled)).isChecked());
	}

	@Test
	public void saveWritesTheChangedSettingsAndTheServiceRebuildsThatControl() throws Exception {
		open();
		TriggerSpot oldSpot = service.triggerSpot;
		PieControls oldPie = service.pieControls;
		((SeekBar) view(R.id.triggerButtonWidthSeek)).setProgress(25);
		// Progress 25 means width 30, a trigger spot change, so the flags are 16.
		assertEquals(Arrays.asList(4, 16), press(R.id.dialog_save));
		assertTrue(settings.isFinishing());

		Properties config = configFile();
		assertEquals("30", config.getProperty("1"));
		// Only the changed setting is written: the width under key 1, and nothing else.
		assertEquals(1, config.size());
		assertNotSame(oldSpot, service.triggerSpot);
		// Flag 16 rebuilds only the trigger spot; the pie object is reused.
		assertSame(oldPie, service.pieControls);
		// The pie is not set to stay, so the new spot is the only window.
		assertEquals(Arrays.asList(service.triggerSpot), windows());
	}

	@Test
	public void saveFlagsTellWhichGroupsChanged() {
		open();
		// Drag and drop is read when a drag starts: no control needs rebuilding.
		((RadioButton) view(R.id.dragDropOff)).setChecked(true);
		assertEquals(Arrays.asList(4, 0), press(R.id.dialog_save));
		assertEquals(0, pm.getInt(I._dragDropEnabled));

		// The pie takes the Back key choice when it is built.
		open();
		PieControls oldPie = service.pieControls;
		((CheckBox) view(R.id.controlButtonBackKeyCheck)).setChecked(false);
		assertEquals(Arrays.asList(4, 32), press(R.id.dialog_save));
		assertEquals(0, pm.getInt(I._controlKeepNormalAfterBackKeyPressed));
		assertNotSame(oldPie, service.pieControls);

		open();
		((RadioButton) view(R.id.controlButtonStayYes)).setChecked(true);
		((SeekBar) view(R.id.triggerButtonHeightSeek)).setProgress(0);
		// Both groups changed, so both flags are set: 16 + 32 = 48.
		assertEquals(Arrays.asList(4, 16 + 32), press(R.id.dialog_save));
		assertEquals(1, pm.getInt(I._controlStayPermanently));
		// Progress 0 is stored as the minimum height of 5.
		assertEquals(5, pm.getInt(I._triggerHeight));
		// The pie now stays on the screen instead of the trigger spot.
		assertEquals(Arrays.asList(service.pieControls), windows());
	}

	@Test
	public void cancelWritesNothingAndTheServiceShowsItsInterfaceAgain() throws Exception {
		open();
		// Removed beforehand, so the check below shows that Cancel puts the interface back.
		service.triggerSpot.removeFromWindow();
		((SeekBar) view(R.id.controlButtonSizeSeek)).setProgress(0);
		((TextView) view(R.id.triggerButtonSyncColor)).performClick();
		// Only the command is checked; Cancel's DATA is not.
		assertEquals(3, (int) press(R.id.dialog_cancel).get(0));
		assertTrue(settings.isFinishing());
		// The size and colour changes made above are all discarded.
		assertTrue(configFile().isEmpty());
		assertEquals(Arrays.asList(service.triggerSpot), windows());
	}

	@Test
	public void seekBarsClampStoredValuesAndShiftTheirRange() {
		pm.setInt(I._triggerWidth, 70);
		pm.setInt(I._triggerTransparency, 0);
		pm.setInt(I._controlStayPermanently, 1);
		open();
		SeekBar width = view(R.id.triggerButtonWidthSeek);
		// The stored 70 is above the range 5..55, so the bar is drawn at its top, 50.
		assertEquals(50, width.getProgress());
		assertEquals("[ invisible ]", ((TextView) view(R.id.triggerButtonTransparencyDescription)).getText().toString());
		// Value 30 of 5..55 is half way.
		width.setProgress(25);
		assertEquals("[ 50% ]", ((TextView) view(R.id.triggerButtonWidthDescription)).getText().toString());
		// Back at the top, which the save then treats as the value the screen started with.
		width.setProgress(50);
		// Moving the pie's fade-off time turns staying off.
		((SeekBar) view(R.id.controlButtonFadeOffSpeedSeek)).setProgress(100);
		assertTrue(((RadioButton) view(R.id.controlButtonStayNo)).isChecked());

		// The clamped 55 counts as unchanged, so the stored 70 stays.
		assertEquals(Arrays.asList(4, 32), press(R.id.dialog_save));
		assertEquals(70, pm.getInt(I._triggerWidth));
		assertEquals(0, pm.getInt(I._controlStayPermanently));
		// Progress 100 of the fade-off bar is stored as 200.
		assertEquals(200, pm.getInt(I._controlFadeOffSpeed));
	}

	/**
	 * Opens the colour picker from a swatch, picks the middle of its plate and leaves it with OK
	 * or Cancel (at density 1 the plate spans 42..242 and the buttons sit at y 252..290).
	 */
	void pick(int swatch, int buttonX) {
		view(swatch).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof ColorPickerDialog);
		View plate = ((ViewGroup) picker.findViewById(R.id.colorPicker)).getChildAt(0);
		// 142 is 42 + 100, the middle of the plate.
		touch(plate, ACTION_DOWN, 142, 142);
		touch(plate, ACTION_UP, 142, 142);
		touch(plate, ACTION_DOWN, buttonX, 270);
		touch(plate, ACTION_UP, buttonX, 270);
		// Either button closes the picker.
		assertFalse(picker.isShowing());
	}

	@Test
	public void colourPickerOkGivesTheNewColourAndCancelTheOld() {
		open();
		// x 190 hits Cancel: the colour stays as it was, so Save reports no change.
		pick(R.id.controlButtonColour, 190);
		assertEquals(Arrays.asList(4, 0), press(R.id.dialog_save));

		open();
		// x 90 hits OK: the trigger colour changes, so Save sets flag 16.
		pick(R.id.triggerButtonColour, 90);
		assertEquals(Arrays.asList(4, 16), press(R.id.dialog_save));
		// Pure red's hue at half saturation and half brightness.
		assertEquals(0xFF803F3F, pm.getInt(I._triggerColor));
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void colourPickerDrawsOnALowDensityScreen() {
		open();
		// At low density the plate is drawn at a smaller scale.
		view(R.id.controlButtonColour).performClick();
		View plate = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.colorPicker)).getChildAt(0);
		// An array, so the anonymous Canvas can change the count it captures.
		int[] lines = {0};
		plate.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				// Each line drawn raises the count; reaching 10000 fails the test, which stops a
				// drawing loop that never ends.
				assertTrue("the drawing never ends", ++lines[0] < 10000);
			}
		});
	}

	@Test
	public void syncLinksCopyTheOtherColour() {
		open();
		((TextView) view(R.id.controlButtonSyncColor)).performClick();
		assertEquals(Arrays.asList(4, 32), press(R.id.dialog_save));
		// The pie now holds the colour it copied from the trigger spot.
		assertEquals(0xDD202020, pm.getInt(I._controlColor));
	}

	@Test
	public void menuAboutShowsTheAppsNameAndVersion() {
		open();
		// MenuBuilder is a concrete Menu that onCreateOptionsMenu can fill and performItemAction
		// can trigger.
		MenuBuilder menu = new MenuBuilder(settings);
		settings.onCreateOptionsMenu(menu);
		// Item 0 is the About entry.
		menu.performItemAction(menu.getItem(0), 0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertTrue(about.isShowing());
		ViewGroup content = about.findViewById(android.R.id.content);
		// The dialog's text view is the first child of the content frame, and the text is the
		// label, a space and the version.
		assertEquals("Handy Soft Keys 1.0", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
