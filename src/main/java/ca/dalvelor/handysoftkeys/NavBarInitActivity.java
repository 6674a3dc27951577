package ca.dalvelor.handysoftkeys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public class NavBarInitActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if (!NavBarService.running) {
			// NavBarService.running is used as the lock and checked again inside, so two quick
			// launches don't both start the service.
			synchronized (NavBarService.running) {
				if (!NavBarService.running) {

		             // Check if we have draw overlay permission.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
	                    // this will open the draw overlay permission dialog for your app.
	                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
	                    startActivityForResult(intent, 123);
	                    // onActivityResult starts the service and closes the activity.
	                    return;
	                } else {
	                	Intent svc = new Intent(this, NavBarService.class);
	    				startService(svc);
	                }
				} else {
					msg();
				}
			}
		} else {
			msg();
		}
		// The activity has no UI of its own and closes right after.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123 && Settings.canDrawOverlays(this)) {
			startService(new Intent(this, NavBarService.class));
		}
		finish();
	}

	private void msg() {
		Toast.makeText(getBaseContext(),
				"Handy Soft Keays is up.",
				Toast.LENGTH_SHORT).show();
	}
	
}
