package ca.dalvelor.handysoftkeys;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints made from one stored ARGB colour. Every call makes a new Paint, because each view sets
 * its own strokes and alpha on them.
 */
public class ColorSchema {
	private int color;

	private ColorSchema(int color) {
		this.color = color;
	}

	/**
	 * A new schema on every call; nothing is shared between callers.
	 */
	public static ColorSchema getInstance(int color) {
		return new ColorSchema(color);
	}

	/**
	 * The fill: the colour itself.
	 */
	public Paint getDefaultPaint(int alpha) {
		return paint(color, alpha, Paint.Style.FILL);
	}

	/**
	 * The bevel lines: a quarter and a half of the way to white.
	 */
	public Paint getGreyPaint(int alpha) {
		return paint(blend(Color.WHITE, 4), alpha, Paint.Style.STROKE);
	}

	public Paint getLightGrey(int alpha) {
		return paint(blend(Color.WHITE, 2), alpha, Paint.Style.STROKE);
	}

	public Paint getWhitePaint(int alpha) {
		return paint(Color.WHITE, alpha, Paint.Style.STROKE);
	}

	/**
	 * The highlighted sector: a third of the way to white on a dark colour, to black on a light one.
	 */
	public Paint getSelectedPaint(int alpha) {
		// The channel sum is 0..765. Below 384 (a mean under 128) counts as dark; 0x202020 gives
		// 96, so it blends towards white.
		int bright = Color.red(color) + Color.green(color) + Color.blue(color);
		return paint(blend(bright < 3 * 128 ? Color.WHITE : Color.BLACK, 3), alpha, Paint.Style.STROKE);
	}

	/**
	 * The colour moved 1/part of the way towards target.
	 */
	private int blend(int target, int part) {
		// Integer division truncates towards zero, so each channel stays in 0..255. Red 0x20 half
		// way to white gives 32 + 223 / 2 = 143. The colour's own alpha is dropped.
		return Color.rgb(Color.red(color) + (Color.red(target) - Color.red(color)) / part,
				Color.green(color) + (Color.green(target) - Color.green(color)) / part,
				Color.blue(color) + (Color.blue(target) - Color.blue(color)) / part);
	}

	private Paint paint(int rgb, int alpha, Paint.Style style) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(rgb);
		// After setColor, which would otherwise leave the colour's alpha in place.
		p.setAlpha(alpha);
		p.setStyle(style);
		return p;
	}
}
