/*
 * Shows a dialog titled About whose only content is one padded text view: the application's label,
 * a space, then the version name that the package manager reports for this package.
 */
package ca.dalvelor.handysoftkeys;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

/**
 * The app's name and version, from the package manager.
 */
public class AboutDialog extends Dialog {
	public AboutDialog(Context context) {
		super(context);
		setTitle("About");
		PackageManager pm = context.getPackageManager();
		// Starts empty, so if the lookup throws, the text is just the label and a trailing space.
		String version = "";
		try {
			version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView text = new TextView(context);
		text.setPadding(20, 20, 20, 20);
		text.setText(context.getApplicationInfo().loadLabel(pm) + " " + version);
		setContentView(text);
	}
}
