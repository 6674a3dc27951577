package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root of layout ad_view: the ad overlay, shown and hidden like the accessibility dialog.
 */
public class AdView extends DialogView {
	/**
	 * Only the inflater's constructor; all behaviour comes from DialogView.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
