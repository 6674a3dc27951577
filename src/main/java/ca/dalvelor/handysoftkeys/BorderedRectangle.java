package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a rectangle filled with the colour at its alpha, inside a black and white
 * border that shows on any colour.
 */
public class BorderedRectangle extends View {
	private Paint fill = new Paint();
	private Paint border = new Paint();
	private int mainColor = Color.BLACK;
	/**
	 * 0..255; it replaces the colour's own alpha when filling.
	 */
	private int alpha = 0xFF;

	public BorderedRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
	}

	public void setMainColor(int color) {
		mainColor = color;
		invalidate();
	}

	/**
	 * An int overload: it sets only the fill's opacity, not the View's float alpha.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRectangle(canvas, 0, getWidth());
	}

	/**
	 * One bordered rectangle over the view's height, from left to right.
	 */
	protected void drawRectangle(Canvas canvas, float left, float right) {
		fill.setColor(mainColor);
		// After setColor, since setColor also sets the alpha from the colour.
		fill.setAlpha(alpha);
		// The fill starts 2 px in. The 1 px black outer line and the 1 px white line drawn after
		// it fit in that gap.
		canvas.drawRect(left + 2, 2, right - 2, getHeight() - 2, fill);
		border.setColor(Color.BLACK);
		canvas.drawRect(left, 0, right - 1, getHeight() - 1, border);
		border.setColor(Color.WHITE);
		canvas.drawRect(left + 1, 1, right - 2, getHeight() - 2, border);
	}
}
