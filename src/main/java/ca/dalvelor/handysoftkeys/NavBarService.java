/*
 * Runs a background service that draws floating overlay windows: a small trigger spot on a screen
 * edge, pie controls that appear when the spot fires, a dialog pointing to accessibility settings,
 * and a dialog inflated from ad_view that may be absent. The edge (gravity) and the position along
 * it are read from PersistenceManager for each orientation, and addView turns them into window
 * offsets from the screen centre. Local broadcasts on the CALLBACKTOSERVICE action rebuild widgets
 * after settings change. A drag sequence of startDrag, onDrag, then endDrag or cancelDrag moves
 * the control to the nearest edge and saves the new placement for the current orientation.
 */
package ca.dalvelor.handysoftkeys;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import ca.dalvelor.handysoftkeys.ExecutableManager.ExecutableGroup;
import ca.dalvelor.handysoftkeys.PersistenceManager.I;
import ca.dalvelor.handysoftkeys.PersistenceManager.S;

import java.util.List;

public class NavBarService extends Service {
	/**
	 * Alpha passed to triggerSpot.show when the spot is shown through showInterface.
	 */
	private static final int REMAIND_ALPHA = 199;
	private static final String TAG = "NavBarService";
	/**
	 * Public static flag, true from the end of onCreate until onDestroy.
	 */
	public static Boolean running = false;

	DialogView dialog;
	
	WindowManager wm;
	PieControls pieControls;
	TriggerSpot triggerSpot;
	/**
	 * Holds the animation-end callback of the most recent PieControls, which removes the current
	 * pieControls from the window.
	 */
	Runnable removepieControls;

	PersistenceManager pm;
	ExecutableManager em;
	Global gl;
	
	/**
	 * One LayoutParams object shared by every overlay this service adds; its x and y are
	 * overwritten before each add or layout update.
	 */
	WindowManager.LayoutParams param;
	private int gravity;
	/**
	 * Offset in pixels along the current edge from the screen centre: y for LEFT/RIGHT, x for
	 * TOP/BOTTOM; onDrag computes it as the control's centre minus half the screen size.
	 */
	int currentLocation;
	private int orientation;

	/**
	 * Snapshot taken in startDrag so that every onDrag step works against the geometry at the
	 * start of the drag.
	 */
	int oldGravity;
	int oldOrientation;
	Point oldPosition;
	int oldHeight;
	int oldWidth;

	/**
	 * Overlay image shown while dragging; onDrag replaces it when the nearest edge changes.
	 */
	PieControls.FirstImageView draggedImage;

	private Vibrator vibrator;
	
	Handler mHandler = new Handler();

	
	/**
	 * Result of the last checkAccessibility call.
	 */
	private boolean isAccessibilityEnabled = false;

	
	AdView adDialog;
	
	@Override
	public IBinder onBind(Intent intent) {	
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		gl = Global.getInstance(this);		
		pm = PersistenceManager.getInstance(this);
		em = ExecutableManager.getInstance(this);
		// Default keys are passed in the order key3, key2, key1; the settings receiver repeats the
		// same order.
		em.setDefaultExecutables(new String[]{pm.getStr(S._defaultKey3), pm.getStr(S._defaultKey2), pm.getStr(S._defaultKey1)});
		wm = getWindowManager();
		// TYPE_SYSTEM_ALERT draws over other apps; FLAG_NOT_FOCUSABLE together with
		// FLAG_NOT_TOUCH_MODAL lets touches outside the overlay, and key input, reach the app
		// beneath.
		param = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		orientation = gl.orientation;
		// Must run before the widgets are created, because they take the loaded gravity.
		getLocationSettings(orientation);
		triggerSpot = createTriggerSpot();
		pieControls = createPieControls();
		dialog = createAccessibilityDialog();
		adDialog = createAdDialog();

		showInterface();

		// Commands arrive on this local broadcast action; see mMessageReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("ca.dalvelor.handysoftkeys.CALLBACKTOSERVICE"));

		running = true;
	}

	/**
	 * Any orientation other than landscape, including undefined, reads the portrait keys.
	 */
	private void getLocationSettings(int orient) {
		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
	    	gravity = pm.getInt(I._landGravity);
	    	currentLocation = pm.getInt(I._landLocation);
	    }else{
	    	gravity = pm.getInt(I._portGravity);
	    	currentLocation = pm.getInt(I._portLocation);
	    }		
	}

	/**
	 * Lazily fetches and caches the system WindowManager; onDestroy clears the cache.
	 */
	public WindowManager getWindowManager() {
		if (wm != null){
			return wm;
		}else{
			wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		}
		return wm;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// A drag in progress was measured against the old screen size, so it is dropped first;
		// getLocationSettings then reloads gravity and currentLocation from storage.
		if(isDragging){
			cancelDrag();
		}

		orientation = newConfig.orientation;
		
		getLocationSettings(orientation);

		// Both widgets leave the window and take the new edge before showInterface re-adds one of
		// them.
		triggerSpot.removeFromWindow();
		pieControls.removeFromWindow();
	    triggerSpot.setGravity(gravity);
		pieControls.setGravity(gravity);
		
		showInterface();
	}

	private void showInterface() {
		// Only one of the two widgets is added here: the pie controls when they are set to stay
		// permanently (stored value 1), otherwise the trigger spot at REMAIND_ALPHA.
		if (pm.getInt(I._controlStayPermanently) == 1) {
			triggerSpot.removeFromWindow();
			addView(pieControls);
			pieControls.show();			
		} else {
			pieControls.removeFromWindow();
			addView(triggerSpot);
			triggerSpot.show(REMAIND_ALPHA);
		}
		
	}
	
	public PieControls createPieControls(){
		PieControls pie = new PieControls(this,
				gravity,
				pm.getInt(I._controlColor),
				pm.getInt(I._controlTransparency),
				pm.getInt(I._controlFadeOffSpeed),
				pm.getInt(I._controlSize),
				pm.getInt(I._controlStayPermanently) == 1,
				pm.getInt(I._controlKeepNormalAfterBackKeyPressed) == 1);

		// When the pie fires an action it starts its hide animation after 100 ms, and the
		// animation end then removes it from the window.
		pie.setActionCallback(new Runnable() {

			@Override
			public void run() {
				hideHalfPlateView(100);
			}});
		
		pie.setOnAnimationEnd(removepieControls = new Runnable() {

			@Override
			public void run() {
				pieControls.removeFromWindow();				
				
			}});
		
		return pie;
	}

	

	public TriggerSpot createTriggerSpot(){
		TriggerSpot spot = new TriggerSpot(this,
				gravity,
				pm.getInt(I._triggerColor),
				pm.getInt(I._triggerTransparency),
				pm.getInt(I._triggerFadeOffSpeed),
				pm.getInt(I._triggerWidth),
				pm.getInt(I._triggerHeight));
		
		// Firing the trigger spot places the pie controls on the same edge.
		spot.setActionCallback(new Runnable() {

			@Override
			public void run() {
				addView(pieControls);
			}
		});
		
		return spot;
	}

	

	/**
	 * Returns true when the accessibility service is on; otherwise opens the system settings,
	 * shows the help dialog over them and returns false.
	 */
	public boolean accessibilityEnabled(){
		checkAccessibility();
		if(isAccessibilityEnabled){
			return true;
		}else{
			showAccessibilitySettings();
			return false;
		} 
	}
	
	private DialogView createAccessibilityDialog() {
		// Inflated without a parent; its callback hides it again after 50 ms.
		DialogView tmpDialogView = (DialogView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_view, null, false);
		tmpDialogView.setWindowManager(wm);
		tmpDialogView.setCallback(new Runnable() {

			@Override
			public void run() {
				hideDialogView(50);
			}
		});
		return tmpDialogView;
		
	}
	private AdView createAdDialog(){
		// Stays null if inflating or casting the layout throws; showAdView and hideAdDialogView
		// check for null.
		AdView tmpAdView = null;
		try {
			tmpAdView = (AdView) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_view, null, false);
			tmpAdView.setWindowManager(wm);
			tmpAdView.setCallback(new Runnable() {
	
				@Override
				public void run() {
					hideAdDialogView(50);
				}
			});
		} catch (Exception e) {
		}
		return tmpAdView;
	}

	protected void showAccessibilitySettings() {
		Intent intent =  new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
		
		// Posted to the main handler; the dialog is placed at offset (0, 200) from the screen
		// centre.
		invokeLater(new Runnable() {

			@Override
			public void run() {
				dialog.removeFromWindow();
				dialog.setBackgroundColor(0xff000000);
				addView(dialog,0,200);
			}
		}, 0);
	}

	protected void showAdView() {
		if (adDialog != null){
			invokeLater(new Runnable() {
	
				@Override
				public void run() {
					adDialog.removeFromWindow();
					adDialog.setBackgroundColor(0xff000000);
					addView(adDialog,0,120);
				}
			}, 0);
		}
	}
	
	@SuppressLint("NewApi")
	private void checkAccessibility() {
	  
	    // Checks the secure settings list first; only if that fails does it fall back to the
	    // enabled service list, accepting any service id that contains the package name.
	    isAccessibilityEnabled = isAccessibilitySettingsOn(this);
	    
        if (!isAccessibilityEnabled) {
            List<AccessibilityServiceInfo> enabledServices = ((AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE)).getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
            for (int i = 0; i < enabledServices.size(); i++) {
                if (enabledServices.get(i).getId().contains("ca.dalvelor.handysoftkeys")) {
                	isAccessibilityEnabled = true;
                    break;
                }
            }
        }
	}

	private boolean isAccessibilitySettingsOn(Context mContext) {
	  int accessibilityEnabled = 0;
	  final String service = "ca.dalvelor.handysoftkeys/ca.dalvelor.handysoftkeys.NavKeyAccessibilityService";
	  try {
	    // If ACCESSIBILITY_ENABLED is missing, the value stays 0 and the method returns false.
	    accessibilityEnabled = Settings.Secure.getInt(
	            mContext.getApplicationContext().getContentResolver(),
	    		Settings.Secure.ACCESSIBILITY_ENABLED);
	  } catch (SettingNotFoundException e) {
	    Log.e(TAG, "Error finding setting, default accessibility to not found: "
	        + e.getMessage());
	  }
	  // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names such as
	  // "pkg/pkg.ServiceA:pkg/pkg.ServiceB"; each entry is compared to service ignoring case.
	  TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

	  if (accessibilityEnabled == 1) {
	    String settingValue = Settings.Secure.getString(
	            mContext.getApplicationContext().getContentResolver(),
	    		Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
	    if (settingValue != null) {
	    	mStringColonSplitter.setString(settingValue);
	        while (mStringColonSplitter.hasNext()) {
	          String accessibilityService = mStringColonSplitter.next();
	          if (accessibilityService.equalsIgnoreCase(service)) {
	            return true;
	          }
	        }
	    }
	  }
	  return false;
	}
	
	public void invokeLater(Runnable action, int delayTimeInMilliseconds){
		// Removing earlier posts of the same Runnable first means one instance is queued at most
		// once.
		mHandler.removeCallbacks(action);
		mHandler.postDelayed(action, delayTimeInMilliseconds);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		// A missing COMMAND reads as 0 and matches no case, so the broadcast is ignored.
		switch (data.getInt("COMMAND", 0)) 
		{
		case 3:
			showInterface();
			break;
		case 4:// settings changed
			// DATA is a bit mask and several bits may be set, so 0x30 rebuilds both the trigger
			// spot and the pie controls; each rebuilt widget is added, and showInterface then
			// removes the one that should not be visible.
			int flag = data.getInt("DATA");
			// trigger spot settings changed
			if((flag & 0x10) != 0){
				triggerSpot.removeFromWindow();
				triggerSpot = createTriggerSpot();
				addView(triggerSpot);
			}
			// pie control settings changed
			if((flag & 0x20) != 0){
				pieControls.removeFromWindow();
				pieControls = createPieControls();
				addView(pieControls);
			}
			// default keys changed
			if((flag & 0x40) != 0){
				// Reloads the three default keys, then hands the new default and priority lists to
				// the existing pie controls.
				em.setDefaultExecutables(new String[]{pm.getStr(S._defaultKey3), pm.getStr(S._defaultKey2), pm.getStr(S._defaultKey1)});
				pieControls.setDefaultActions(em.getExecutables(ExecutableGroup.Default));
				pieControls.setPriorityActions(em.getExecutables(ExecutableGroup.Priority));
			}
			showInterface();
			break;
		}
	  }
	};
	
	/**
	 * Computes the offset of the widget's centre from the screen centre, pinning one axis to the
	 * current edge and setting the other to currentLocation.
	 */
	private void addView(View widget) {
		
    	int widthPixels = gl.getWidthPixels(orientation);
    	int heightPixels = gl.getHeightPixels(orientation);
    	int x, y;
    	int halfWidth = widget.getWidth() / 2;
    	int halfHeight = widget.getHeight() / 2;
    	x = halfWidth;
    	y = halfHeight;
    	// For the trigger spot and the pie controls, the shorter half-size lies across the edge
    	// whichever way the view is measured.
    	if(widget instanceof TriggerSpot || widget instanceof PieControls){
	    	if(gravity == Gravity.RIGHT || gravity == Gravity.LEFT){
	    		x = Math.min(halfWidth, halfHeight);
	    		y = Math.max(halfWidth, halfHeight);
    		}else{
	    		x = Math.max(halfWidth, halfHeight);
	    		y = Math.min(halfWidth, halfHeight);
    		}
    	}
    	// Example: RIGHT, screen width 1080, widget 100x300 gives halfWidth 50 and halfHeight 150,
    	// so x = min = 50 and then x = 540 - 50 = 490, which puts the widget's right side on the
    	// edge; y is currentLocation.
    	if(gravity == Gravity.RIGHT){
    		x = widthPixels / 2 - x;
    		y = currentLocation;
    	}else if(gravity == Gravity.LEFT){
    		x = - widthPixels / 2 + x;
    		y = currentLocation;
    	}else if(gravity == Gravity.TOP){
    		x = currentLocation;
    		y = - heightPixels / 2 + y;
    	}else{
    		// Any gravity other than RIGHT, LEFT or TOP is treated as BOTTOM.
    		x = currentLocation;
    		y = heightPixels / 2 - y;
    	}
    	addView((ControllableView)widget, x, y);
	}
	
	private void addView(ControllableView widget, int x, int y) {
		param.x = x;
		param.y = y;
		widget.addToWindow(param);
	}
	
	
	public void hideHalfPlateView(int delay){
		// Only starts the hide animation; removal comes from the animation-end callback set in
		// createPieControls.
		pieControls.hideAnimation(delay);
	}
	
	
	public void hideDialogView(int delay){
		// The dialog is removed from the window only once its hide animation ends.
		dialog.hideAnimation(0x7f000000, delay, new Runnable(){
			@Override
			public void run() {
				dialog.removeFromWindow();
			}
		});
	}	
	
	public void hideAdDialogView(int delay){
		if (adDialog != null){
			adDialog.hideAnimation(0x7f000000, delay, new Runnable(){
				@Override
				public void run() {
					adDialog.removeFromWindow();
				}
			});
		}
	}	
	
	public void performTouchEvent(MotionEvent event, View v){
		pieControls.performTouchEvent(event, v);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and clears running before the overlays are removed and their
		// fields nulled.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		running = false;
		if (triggerSpot != null) {
			triggerSpot.removeFromWindow();
			triggerSpot = null;
		}
		if (pieControls != null) {
			pieControls.removeFromWindow();
			pieControls = null;
		}
		if (dialog != null) {
			dialog.removeFromWindow();
			dialog = null;
		}
		if (draggedImage != null) {
			draggedImage.removeFromWindow();
			draggedImage = null;
		}
		wm = null;
	}

	public void runSettings() {
		Intent dialogIntent = new Intent(this, SettingsActivity.class);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialogIntent);
	}

/// Drag & Drop
	float startX = 0, startY = 0;
	float currentX = 0, currentY = 0; 
	int minimumMovement = 10;
	boolean isDragging = false;
	public void startDrag(float x, float y) {
		// Does nothing unless drag and drop is enabled (stored value 1); otherwise isDragging
		// stays false.
		if(pm.getInt(I._dragDropEnabled) == 1){
			vibrator.vibrate(30);
			currentX = startX = x;
			currentY = startY = y;
			isDragging = true;
			draggedImage = pieControls.getFirstImageView(gravity);
			addView(draggedImage);
			// Stores the starting orientation, edge, screen size and image centre so every onDrag
			// step measures from the same origin.
			oldOrientation = orientation;
			oldGravity = gravity;
			oldHeight = gl.getHeightPixels(orientation);
	    	oldWidth = gl.getWidthPixels(orientation);
			oldPosition = getPosition(oldGravity, oldWidth, oldHeight, draggedImage);
		}
	}

	/**
	 * Returns the centre of image in screen coordinates with a top-left origin for the given edge;
	 * for example RIGHT, width 1080, height 1920, an image 100 wide and currentLocation -60 give
	 * (1030, 900).
	 */
	private Point getPosition(int gravity, int width, int height, View image) {
		int x = 0, y = 0;
    	if(gravity == Gravity.RIGHT){
    		x = width - image.getWidth() / 2;
    		y = height / 2 + currentLocation;
    	}else if(gravity == Gravity.LEFT){
    		x = image.getWidth() / 2;
    		y = height / 2 + currentLocation;
    	}else if(gravity == Gravity.TOP){
    		x = width / 2 + currentLocation;
    		y = image.getHeight() / 2;
    	}else{
    		x = width / 2 + currentLocation;
    	    y = height - image.getHeight() / 2;
    	}
    	return new Point(x, y);
	}
	
	public void onDrag(float x, float y) {
		
		// A move under minimumMovement px on both axes since the last applied point is ignored,
		// and the last applied point only advances when a step is applied.
		if(Math.abs(currentX - x) < minimumMovement && Math.abs(currentY - y) < minimumMovement)
			return;
		
		// This local gravity shadows the field until it is written back below.
		int gravity = oldGravity;
		PieControls.FirstImageView targetImage = draggedImage;
		// Clamp margin along the chosen edge: half the larger pie dimension.
		int displayMargin = (Math.max(pieControls.getWidth(), pieControls.getHeight()) / 2);
		Point target = new Point();
        // The new centre is the start position plus the total finger movement since startDrag, not
        // since the last step.
        target.x = oldPosition.x + (int) ((x - startX));
        target.y = oldPosition.y + (int) ((y - startY));

		target = adjustPosition(target);
		
        // The edge closest to the centre wins. Example: screen 1080x1920 and target (100, 900)
        // give a left/right distance of 100, below the top/bottom distance of 900, and 100 < 540
        // selects LEFT; currentLocation becomes 900 - 960 = -60.
        int top_bottom_distance = Math.min(target.y, oldHeight - target.y);
        int left_right_distance = Math.min(target.x, oldWidth - target.x);
        if(left_right_distance < top_bottom_distance){
        	if(target.x > oldWidth / 2)
	        	gravity = Gravity.RIGHT;
        	else
        		gravity = Gravity.LEFT;
        	targetImage = pieControls.getFirstImageView(gravity);
        	target.y = (target.y < displayMargin) ? displayMargin : target.y;
        	target.y = (target.y > oldHeight - displayMargin) ? oldHeight - displayMargin : target.y;
        	currentLocation = target.y - oldHeight / 2;
        }else{
        	if(target.y > oldHeight / 2)
        		gravity = Gravity.BOTTOM;
        	else
        		gravity = Gravity.TOP;
        	targetImage = pieControls.getFirstImageView(gravity);
        	target.x = (target.x < displayMargin) ? displayMargin : target.x;
        	target.x = (target.x > oldWidth - displayMargin) ? oldWidth - displayMargin : target.x;
        	currentLocation = target.x - oldWidth / 2;
        }
        this.gravity = gravity;
		// Converts the top-left based target into an offset from the screen centre, the form
		// addView uses: (100, 900) gives (-440, -60).
		param.x = target.x - oldWidth / 2;
		param.y = target.y - oldHeight / 2;
		// Each edge has its own image, so a change of edge swaps the window view instead of
		// updating its layout.
		if(draggedImage != targetImage){
			draggedImage.removeFromWindow();
			draggedImage = targetImage;
			draggedImage.addToWindow(param);
		}else{
			wm.updateViewLayout(draggedImage, param);	
		}
        currentX = x;
        currentY = y;

	}
	private Point adjustPosition(Point target) {
		int x = target.x;
		int y = target.y;
		// Keeps the image centre at least half its smaller size away from each screen border.
		int margin = Math.min(draggedImage.getWidth() / 2, draggedImage.getHeight() / 2);
		x = (x > oldWidth - margin) ? oldWidth - margin : x;
		x = (x < margin) ? margin : x;
		y = (y > oldHeight - margin) ? oldHeight - margin : y;
		y = (y < margin) ? margin : y;
		return new Point(x, y);
	}
	public void endDrag(float x, float y) {
		vibrator.vibrate(15);
		
		// Saves the new edge and location under the keys of the current orientation, so portrait
		// and landscape keep separate placements.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			pm.setInt(I._landGravity, gravity);
			pm.setInt(I._landLocation, currentLocation);
		}else{
			pm.setInt(I._portGravity, gravity);
			pm.setInt(I._portLocation, currentLocation);
		}
		

		// All overlays are taken down, and the visible widget is re-added at the saved edge.
		draggedImage.removeFromWindow();
		triggerSpot.removeFromWindow();
		pieControls.removeFromWindow();
	    triggerSpot.setGravity(gravity);
		pieControls.setGravity(gravity);
		if (pm.getInt(I._controlStayPermanently) == 1) {
			addView(pieControls);
			pieControls.show();
		} else {
			addView(triggerSpot);
			triggerSpot.show();
		}
		isDragging = false;
	}
	public void cancelDrag() {
		// Only removes the drag image; gravity and currentLocation keep whatever onDrag last set.
		draggedImage.removeFromWindow();
		isDragging = false;
	}	
}
