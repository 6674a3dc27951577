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
	  private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    @SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
	    {
	      if (intent.getAction().equals("availibility.key.home")) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(2);
	      }else if (intent.getAction().equals("availibility.key.recents")) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(3);
	      }else if (intent.getAction().equals("availibility.key.back")) {
	    	  NavKeyAccessibilityService.this.performGlobalAction(1);
	      }
	    }
	  };
	  @Override
	  protected void onServiceConnected()
	  {
	    IntentFilter localIntentFilter = new IntentFilter();
	    localIntentFilter.addAction("availibility.key.back");
	    localIntentFilter.addAction("availibility.key.home");
	    localIntentFilter.addAction("availibility.key.recents");
	    registerReceiver(this.receiver, localIntentFilter);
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
	    unregisterReceiver(this.receiver);
	  }
	
	}
