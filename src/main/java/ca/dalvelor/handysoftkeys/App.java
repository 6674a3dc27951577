package ca.dalvelor.handysoftkeys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An installed launcher app; component is "package/activity".
 */
public class App extends ExecutableAdapter {
	private String component;
	private Context context;

	public App(String label, String description, Bitmap icon, Type type, String component, Context context) {
		super(label, description, icon, type);
		this.component = component;
		this.context = context;
	}

	/**
	 * Started from the service, so the activity needs a task of its own.
	 */
	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// unflattenFromString splits "package/activity" at the slash; an activity starting with
		// "." is taken as relative to the package.
		intent.setComponent(ComponentName.unflattenFromString(component));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A missing activity throws out of run(); the caller decides what the user sees.
		context.startActivity(intent);
	}
}
