package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The pie's swatch: three bordered rectangles side by side, one for each key.
 */
public class BorderedThreeRectangle extends BorderedRectangle {
	public BorderedThreeRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Float division, so the three parts always fill the width; 100 px gives 0..33.3,
		// 33.3..66.7 and 66.7..100.
		float third = getWidth() / 3f;
		for (int i = 0; i < 3; i++) {
			drawRectangle(canvas, i * third, (i + 1) * third);
		}
	}
}
