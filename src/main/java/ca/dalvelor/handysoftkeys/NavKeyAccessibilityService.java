/*
 * Turns local key requests into system navigation. Once connected, this accessibility service
 * listens for three broadcast actions and performs the global back, home or recents action for
 * each. The receiver is registered in onServiceConnected and unregistered in onDestroy.
 */
package ca.dalvelor.handysoftkeys;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

public class NavKeyAccessibilityService extends AccessibilityService
{
	  public static final String ACCESSIBILITY_KEY_BACK = "availibility.key.back";
	  public static final String ACCESSIBILITY_KEY_HOME = "availibility.key.home";
	  public static final String ACCESSIBILITY_KEY_RECENTS = "availibility.key.recents";
	  /**
	   * An action other than the three constants falls through and does nothing.
	   */
	  private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    @SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
	    {
	      if (intent.getAction().equals(ACCESSIBILITY_KEY_HOME)) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(GLOBAL_ACTION_HOME);
	      }else if (intent.getAction().equals(ACCESSIBILITY_KEY_RECENTS)) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(GLOBAL_ACTION_RECENTS);
	      }else if (intent.getAction().equals(ACCESSIBILITY_KEY_BACK)) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(GLOBAL_ACTION_BACK);
	      }
	    }
	  };
	  @Override
	  protected void onServiceConnected()
	  {
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(ACCESSIBILITY_KEY_BACK);
	    filter.addAction(ACCESSIBILITY_KEY_HOME);
	    filter.addAction(ACCESSIBILITY_KEY_RECENTS);
	    registerReceiver(this.receiver, filter);
	  }

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
	@Override
	public void onDestroy()
	  {
	    // Pairs with the registration in onServiceConnected.
	    unregisterReceiver(this.receiver);
	  }
	
	}
