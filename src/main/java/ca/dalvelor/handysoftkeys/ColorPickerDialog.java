/*
 * Shows a colour picker dialog with a square plate, a vertical hue bar to its right, two knobs
 * along the plate's top and left edges, and OK and Cancel buttons, all drawn by hand on one
 * canvas, with a banner ad below. The plate's columns run from white to the current hue, and each
 * column fades from black at the top to that colour at the bottom. The dialog constructor stores
 * the screen density in a static field, and every pixel size in the view is derived from it, so
 * the dialog must be constructed before its view. Touches move the hue or the knobs, recompute the
 * colour and redraw. Releasing on OK or Cancel sends the new or the initial colour to the caller's
 * listener, and the dialog then closes.
 */
package ca.dalvelor.handysoftkeys;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class ColorPickerDialog extends Dialog {

	private static final String TAG = "ColorPickerDialog";
	/**
	 * Kept so that onCreate can build the picker view and the ad view with the same context.
	 */
	Context context;   
	com.google.android.gms.ads.AdView adView;
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	/**
	 * Static and shared by every dialog and view. Each constructor overwrites it, and a view reads
	 * it while its fields initialise, so a view uses the density of the most recently constructed
	 * dialog.
	 */
	private static float mDensity;
	private OnColorChangedListener mListener;
	private int mInitialColor;
	
	/*
	 * This class is the implementation of the ColorPickerView.  The below used function are all 
	 * part of the concept of creating a color represented in space.  These include ColorToHSV and
	 * other conversion functions.  ARGB and HSV are interchangably used in this class. 
	 */
	private static class ColorPickerView extends View {
		private Paint mPaint;
		private float mCurrentHue = 0;
		/**
		 * Absolute view pixel positions of the saturation knob (x) and the brightness knob (y),
		 * which also mark the selected point on the plate.
		 */
		private int mCurrentX = 0, mCurrentY = 0;
		private int mCurrentColor;
		// all paddings, margins and sizes (pixels / dp)
		final int LEFT_MARGEN = (int)(10 * mDensity);  
		final int TOP_MARGEN = (int)(10 * mDensity);
		
		final int RIGHT_MARGEN = (int)(10 * mDensity);
		final int BOTTOM_MARGEN = (int)(10 * mDensity);
		final int SLIDER_ARROW = (int)(24 * mDensity);
		final int SLIDER_ARROW_HEIGHT = (int)(11 * mDensity);
		final int SLIDER_ARROW_GAP = (int)(7 * mDensity);
		final int BODER_LINE = (int)(1 * mDensity);
		final int VERTICAL_GAP = (int)(20 * mDensity);
		final int HORIZONTAL_GAP = (int)(10 * mDensity);
		// size of the color plate
		final int COLOR_PLAT = (int)(200 * mDensity);
		final int HUE_WIDTH = (int)(31 * mDensity);
		final int HUE_TOP_MARGEN = (int)(10 * mDensity);
		final int BUTTON_WIDTH = (int)(91 * mDensity);
		final int BUTTON_HEIGHT = (int)(38 * mDensity);
		final int BUTTON_BODER_LINE = (int)(2 * mDensity);
		final int FONT_SIZE = (int)(12 * mDensity);
		
		// position
		int xHue = LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP + COLOR_PLAT + VERTICAL_GAP + BODER_LINE * 3;
		/**
		 * The hue bar starts right of the left knob, its gap, the plate and a gap, and each of its
		 * 256 rows is mDensity pixels tall.
		 */
		int yHue = TOP_MARGEN + HUE_TOP_MARGEN + BODER_LINE;
		int xHueArrow = xHue + SLIDER_ARROW_GAP + HUE_WIDTH;
		int xMain = LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP + BODER_LINE;
		int yMain = TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP + BODER_LINE;
		/**
		 * With knob radius r = SLIDER_ARROW/2 and the arrow tip at distance d = r +
		 * SLIDER_ARROW_GAP from the knob centre, r*r/d is how far the tangent points sit back from
		 * the centre toward the tip. At density 1: r=12, d=19, minus=144/19=7.
		 */
		int minus = (SLIDER_ARROW / 2 * (SLIDER_ARROW / 2))/ (SLIDER_ARROW / 2 + SLIDER_ARROW_GAP);
		/**
		 * Half the spread between the two tangent points, sqrt(r*r - minus*minus). At density 1
		 * this is sqrt(95), truncated to 9, plus (int)0.5 = 0, giving 9. The arrow's two edges run
		 * from the tip to these points.
		 */
		int minusY = (int)Math.sqrt(SLIDER_ARROW / 2 * (SLIDER_ARROW / 2) - minus * minus) + (int)(mDensity/2);
		
		// button location
		int xButton = LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP + BODER_LINE + BUTTON_BODER_LINE;
		/**
		 * The buttons sit one horizontal gap below the plate's bottom edge and are left-aligned
		 * with the plate.
		 */
		int yButton = TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP + BODER_LINE + COLOR_PLAT  + HORIZONTAL_GAP;
		
		/**
		 * Remembers which element the current gesture started on, so that MOVE and UP events act
		 * on that element only.
		 */
		int down = NONE;
		int oldColor;
		/**
		 * Event time of the last handled drag step, used to space drag updates at least 50 ms
		 * apart.
		 */
		long lastTime = 0;
		/**
		 * Squared touch radius around a knob centre. At density 1 it is (24*3/5)² = 14² = 196, so
		 * a touch within 14 px grabs the knob.
		 */
		float mSquare = SLIDER_ARROW * 3 / 5 * (SLIDER_ARROW * 3 / 5);
		
		/**
		 * Six runs of 43 steps (0, 6, …, 252) each fill exactly 258 entries, and onDraw reads the
		 * first 256 as the bar's rows.
		 */
		private static final int[] mHueBarColors = new int[258];
		
		/**
		 * The numeric order matters: onTouchEvent treats every value above OK_BUTTON as a drag
		 * that recomputes the colour.
		 */
		final static int NONE = 0;
		final static int CANCEL_BUTTON = 1;
		final static int OK_BUTTON = 2;
		final static int HUE_SLIDER = 3;
		final static int BRIGHTNESS_SLIDER = 4;
		final static int SATURATION_SLIDER = 5;
		final static int ON_CONE = 6;
		final static int ON_HUE = 7;
		
		private OnColorChangedListener mListener;
		// calculate the hue color buffer
		
	    static {
	    	// Each run ramps one channel up or down in steps of 6 while holding the other two
	    	// fixed, going magenta, blue, cyan, green, yellow and red from the top row down.
	    	int index = 0;
	        for (float i = 0; i < 256; i += 6) {
	            mHueBarColors[index] = Color.rgb(255, 0, (int)i);
	            index ++;
	        }
	        for (float i = 0; i < 256; i += 6) {
	        	mHueBarColors[index] = Color.rgb(255 - (int)i, 0, 255);
	            index ++;
	        }
	        for (float i = 0; i < 256; i += 6) {
	        	mHueBarColors[index] = Color.rgb(0, (int)i, 255);
	            index ++;
	        }
	        for (float i = 0; i < 256; i += 6) {
	        	mHueBarColors[index] = Color.rgb(0, 255, 255 - (int)i);
	            index ++;
	        }
	        for (float i = 0; i < 256; i += 6) {
	        	mHueBarColors[index] = Color.rgb((int)i, 255, 0);
	            index ++;
	        }
	        for (float i = 0; i < 256; i += 6) {
	        	mHueBarColors[index] = Color.rgb(255, 255 - (int)i, 0);
	            index ++;
	        }
	        
	    }
	    
	    /* 
	     * ColorPicker is constructed by the user selecting a color.
	     * - Set up the parent.
	     * - Create variables for listener.
	     * - Initialize HSV array.
	     * - Assign Current Color as old Color.
	     * - Create text paint.
	     */
		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			oldColor = color;
			
			// The hue and knob positions come from the given colour, but mCurrentColor keeps that
			// exact colour rather than one recomputed from the positions.
			final float[] hsv = new float[3];
			Color.colorToHSV(color, hsv); 
			mCurrentHue = hsv[0];
			updateSB(hsv);
			mCurrentColor = color;
			
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setTextSize(FONT_SIZE);
		}
		
		// Update the saturation and brightness slider positions from the HSV values.
		private void updateSB(float[] hsv) {
			// A component of exactly 1 is clamped to 0.99 so the knob lands inside the plate.
			// Saturation maps to x, and value maps to y, growing downward toward the plate's
			// bright bottom.
			if (hsv[1] == 1) hsv[1] = 0.99f;
			if (hsv[2] == 1) hsv[2] = 0.99f;
			mCurrentX = (int)(hsv[1] * COLOR_PLAT)+ xMain - 1;
			mCurrentY = (int)(hsv[2] * COLOR_PLAT) + yMain - 1;
		}
		
		// Get MainColor
		private int getCurrentMainColor() {
			// Maps hue to a bar row v and rebuilds that row's colour with the same six ramps as
			// the table, using 42 rows per ramp. For example, hue 358 gives v=2, x=0, y=2, which
			// is rgb(255,0,12). Hue 0 gives v=255 and x=6, which matches no ramp and returns RED.
			int v = 255 - (int)(mCurrentHue * 255 / 360 );
			int x = v / 42;
			int y = v % 42;
			if (x == 0) return Color.rgb(255, 0, y * 6);
			if (x == 1) return Color.rgb(255 - y * 6, 0, 255);
			if (x == 2) return Color.rgb(0, y * 6, 255);
			if (x == 3) return Color.rgb(0, 255, 255 - y * 6);
			if (x == 4) return Color.rgb( y * 6, 255, 0);
			if (x == 5) return Color.rgb(255, 255 - y * 6, 0);
			
			return Color.RED;
		}
		
		// Get Color x=[0~255] (brightness, x=0,Brightness is max; 
		//                      saturations, y=0, saturations is max)
		private int getColor(int xy) {
			// The low byte blends from white (0) to the main colour (255). The high byte then
			// scales each channel by (255-y)/255, so 255 gives black.
			int c = getCurrentMainColor();
			int y = xy >> 8;
			int x = xy & 0x0FF;
			// get the color between main color and WHITE
			int ret = Color.rgb(255 - (255 - Color.red(c)) * x / 255, 255 - (255 - Color.green(c)) * x / 255, 255 - (255 - Color.blue(c)) * x / 255);
			// get the color between ret and black
			if (y != 0) {
				ret = Color.rgb((255 - y) * Color.red(ret) / 255, (255 - y) * Color.green(ret) / 255, (255 - y) * Color.blue(ret) / 255);
			}
			return ret;
		}
		
		/*
		 * Function onDraw -
		 *     Draws the Color selected by the user.
		 *     Makes sure that the color selection window shows up correctly.
		 *     The size of this window depends on the various Margins set in the Margin variables.
		 */
		@Override protected void onDraw(Canvas canvas) {
			// draw the HUE bar on the right
			int v = 255 - (int)(mCurrentHue * 255 / 360);
			// The arrow's y uses the same formula as isOnHueSlider, so the drawn arrow and its
			// touch target coincide.
			int yArrow = yHue + (int)(v * mDensity);
			for (int i = 0; i < 256; i ++) {
				int y = yHue + (int)(i * mDensity);
				// The selected row is drawn in the contrast colour as a cursor line, and the arrow
				// and knob are drawn alongside it.
				if (v != i) {
					mPaint.setColor(mHueBarColors[i]);
					mPaint.setStrokeWidth(mDensity);
					// draw color on hue slider
					canvas.drawLine(xHue, y, xHue + HUE_WIDTH, y, mPaint);
					continue;
				} else {
					mPaint.setColor(reverseColor(mHueBarColors[i]));
					mPaint.setStrokeWidth(mDensity);
					// hue cursor
					canvas.drawLine(xHue, y, xHue + HUE_WIDTH, y, mPaint);
					
					mPaint.setStyle(Style.STROKE);
					// The outline is stroked in the contrast colour. The fill below reuses the
					// row's hue, with a slightly smaller radius so the outline stays visible.
					canvas.drawCircle(xHueArrow + SLIDER_ARROW/2, yArrow, SLIDER_ARROW / 2, mPaint);
					// draw lines around arrow
					canvas.drawLine(xHue + HUE_WIDTH + BODER_LINE, yArrow, xHueArrow + SLIDER_ARROW/2 - minus, yArrow - minusY, mPaint);
					canvas.drawLine(xHue + HUE_WIDTH + BODER_LINE, yArrow, xHueArrow + SLIDER_ARROW/2 - minus, yArrow + minusY, mPaint);
					
					// draw arrow line
					mPaint.setColor(mHueBarColors[i]);
					// Fans lines from the tip to points between the two tangent points, filling
					// the arrow's triangle one density step at a time.
					for (int j = (int)(yArrow - minusY + mDensity); j < yArrow + minusY - mDensity; j += Math.max(1, mDensity)) {
						canvas.drawLine(xHue + HUE_WIDTH + BODER_LINE + 1 + mDensity, yArrow, xHueArrow + SLIDER_ARROW/2 - minus, j, mPaint);
					}
					mPaint.setStyle(Style.FILL);
					canvas.drawCircle(xHueArrow + SLIDER_ARROW/2, yArrow, SLIDER_ARROW / 2 - mDensity + 1, mPaint);
				}
			}
			
			//
			//
			// draw saturation slider (top)
			//
			//
			mPaint.setColor(reverseColor(mCurrentColor));
			mPaint.setStrokeWidth(mDensity);
			mPaint.setStyle(Style.STROKE);
			// The saturation knob sits above the plate at mCurrentX, pointing down. It is outlined
			// in contrast and filled with the current colour.
			canvas.drawCircle(mCurrentX, TOP_MARGEN + SLIDER_ARROW/2, SLIDER_ARROW / 2, mPaint);
			canvas.drawLine(mCurrentX, TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP, mCurrentX - minusY, TOP_MARGEN + SLIDER_ARROW/2 + minus, mPaint);
			canvas.drawLine(mCurrentX, TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP, mCurrentX + minusY, TOP_MARGEN + SLIDER_ARROW/2 + minus, mPaint);
			mPaint.setColor(mCurrentColor);
			for (int i = 0; i < minusY - mDensity; i += Math.max(1, mDensity)) {
				canvas.drawLine(mCurrentX, TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP - 1 - mDensity, mCurrentX - i, TOP_MARGEN + SLIDER_ARROW/2 + minus, mPaint);
				canvas.drawLine(mCurrentX, TOP_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP - 1 - mDensity, mCurrentX + i, TOP_MARGEN + SLIDER_ARROW/2 + minus, mPaint);
			}
			mPaint.setStyle(Style.FILL);
			canvas.drawCircle(mCurrentX, TOP_MARGEN + SLIDER_ARROW/2, SLIDER_ARROW / 2 - mDensity + 1, mPaint);
			
			
			//
			//
			// draw brightness slider
			//
			//
			mPaint.setColor(reverseColor(mCurrentColor));
			mPaint.setStrokeWidth(mDensity);
			mPaint.setStyle(Style.STROKE);
			// The brightness knob is a copy of the saturation knob turned to sit left of the plate
			// at mCurrentY, pointing right.
			canvas.drawCircle(LEFT_MARGEN + SLIDER_ARROW/2, mCurrentY, SLIDER_ARROW / 2, mPaint);
			canvas.drawLine(LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP, mCurrentY, LEFT_MARGEN + SLIDER_ARROW/2 + minus, mCurrentY - minusY, mPaint);
			canvas.drawLine(LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP, mCurrentY, LEFT_MARGEN + SLIDER_ARROW/2 + minus, mCurrentY + minusY, mPaint);
			mPaint.setColor(mCurrentColor);
			for (int i = 0; i < minusY - mDensity; i += Math.max(1, mDensity)) {
				canvas.drawLine(LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP - 1 - mDensity, mCurrentY, LEFT_MARGEN + SLIDER_ARROW/2 + minus, mCurrentY - i, mPaint);
				canvas.drawLine(LEFT_MARGEN + SLIDER_ARROW + SLIDER_ARROW_GAP - 1 - mDensity, mCurrentY, LEFT_MARGEN + SLIDER_ARROW/2 + minus, mCurrentY + i, mPaint);
			}
			mPaint.setStyle(Style.FILL);
			canvas.drawCircle(LEFT_MARGEN + SLIDER_ARROW/2, mCurrentY, SLIDER_ARROW / 2 - mDensity + 1, mPaint);
			
			
			//
			//
			// draw main plat
			//
			//
			for (int i = 0; i < COLOR_PLAT; i ++) {
					
				// Column i takes the top-row colour getColor(i*256/COLOR_PLAT), with a high byte
				// of 0, and is shaded by a vertical gradient from black at the top to that colour
				// at the bottom.
				int color[] = { 0xFF000000, getColor(i * 256 / COLOR_PLAT)};
				Shader shader = new LinearGradient(0, yMain, 0, yMain + COLOR_PLAT, color, null, Shader.TileMode.REPEAT);
		        mPaint.setShader(shader);
		        canvas.drawLine(xMain + i, yMain, xMain + i, yMain + COLOR_PLAT, mPaint);
			}
			// Cleared so that the knobs, selector and buttons drawn next use flat colours instead
			// of the last column's gradient.
			mPaint.setShader(null);
			
			//
			//
			// draw slider selector
			//
			//
			if (mCurrentX != 0 && mCurrentY != 0) {
				// A ring in the contrast colour marks the selected point where the two knob
				// positions cross.
				mPaint.setStyle(Style.STROKE);
				mPaint.setColor(reverseColor(mCurrentColor));
		    	canvas.drawCircle(mCurrentX, mCurrentY, 10 * mDensity, mPaint);
			}
			

			//
			//
			// draw button
			//
			//
			// OK button
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(mCurrentColor);
			// The OK button is filled with the colour that would be accepted and has a light grey
			// border and a contrasting label.
			canvas.drawRoundRect(new RectF(xButton, yButton, xButton + BUTTON_WIDTH, yButton + BUTTON_HEIGHT), 10, 10, mPaint);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(BUTTON_BODER_LINE);
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRoundRect(new RectF(xButton, yButton, xButton + BUTTON_WIDTH, yButton + BUTTON_HEIGHT), 10, 10, mPaint);
			mPaint.setColor(reverseColor(mCurrentColor));
			mPaint.setStyle(Style.FILL);
			canvas.drawText("OK", xButton + BUTTON_WIDTH / 2, yButton + BUTTON_HEIGHT * 4/ 7, mPaint);
			
			// Cancel button
			int xButton2 = xButton + BUTTON_BODER_LINE * 2 + BUTTON_WIDTH + VERTICAL_GAP / 2;
			mPaint.setStyle(Style.FILL);
			// The Cancel button shows the original colour. Its x offset must stay equal to the one
			// in isOnButtonCancel.
			mPaint.setColor(oldColor);
			canvas.drawRoundRect(new RectF(xButton2, yButton, xButton2 + BUTTON_WIDTH, yButton + BUTTON_HEIGHT), 10, 10, mPaint);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(BUTTON_BODER_LINE);
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRoundRect(new RectF(xButton2, yButton, xButton2 + BUTTON_WIDTH, yButton + BUTTON_HEIGHT), 10, 10, mPaint);
			mPaint.setColor(reverseColor(oldColor));
			mPaint.setStyle(Style.FILL);
			canvas.drawText("Cancel", xButton2 + BUTTON_WIDTH / 2, yButton + BUTTON_HEIGHT * 4 / 7, mPaint);
		}
		
		/* 
		 * onMeasure -
		 *     measures the layout of the Color Picker window.
		 */
		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Reports a fixed size built from the same constants as the drawing and ignores the
			// parent's measure specs.
			setMeasuredDimension(LEFT_MARGEN + SLIDER_ARROW * 2 + SLIDER_ARROW_GAP * 2 + COLOR_PLAT + VERTICAL_GAP + HUE_WIDTH + BUTTON_BODER_LINE * 4 + RIGHT_MARGEN, 
					 TOP_MARGEN + BODER_LINE * 2 + COLOR_PLAT + SLIDER_ARROW_GAP + SLIDER_ARROW + HORIZONTAL_GAP + BUTTON_BODER_LINE * 2 + BUTTON_HEIGHT + BOTTOM_MARGEN  );
		}
		
		/*
		 * Function onTouchEvent -
		 *     change the color of the spot according to where the user touches.
		 */
		@Override public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			final long time = event.getEventTime();
			
			// Only the action bits are compared, so the pointer index in multi-touch events does
			// not affect the match.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Knobs are tested before the plate and the hue bar, so a touch on a knob that
					// overlaps them starts a drag instead of a jump.
					if (isOnHueSlider(x, y)) {
						down = HUE_SLIDER;
					} else if (isOnBrightnessSlider(x, y)) {
						down = BRIGHTNESS_SLIDER;
					} else if (isOnSaturationSlider(x, y)) {
						down = SATURATION_SLIDER;
					} else if (isOnButtonOk(x, y)) {
						down = OK_BUTTON;
					} else if (isOnButtonCancel(x, y)) {
						down = CANCEL_BUTTON;
					} else if (isOnCone(x, y)) {
						
						down = ON_CONE;
						// A tap on the plate moves both knobs at once, clamped to [yMain, yMain +
						// COLOR_PLAT - density] and the matching x range.
						mCurrentY = (int)y;
						if (mCurrentY < yMain) mCurrentY = yMain;
						if (mCurrentY >= yMain + COLOR_PLAT) mCurrentY = yMain + COLOR_PLAT - (int)mDensity;
						
						mCurrentX = (int)x;
						if (mCurrentX < xMain) mCurrentX = xMain;
						if (mCurrentX >= xMain + COLOR_PLAT) mCurrentX = xMain + COLOR_PLAT - (int)mDensity;
						
						updateCurrentSelectedColor();
						
					} else if (isOnHue(x, y)) {
						down = ON_HUE;
						// Converts the touched row to a hue with integer arithmetic. Row 0 gives
						// 255*360/256 = 358, and row 255 gives 0.
						int h = (int)((y - yHue) / mDensity);
						if (h < 0) h = 0;
						if (h > 255) h = 255;
						
						mCurrentHue = (255 - h) * 360 / 256;
						updateCurrentSelectedColor();
					}
					break;
					
				case MotionEvent.ACTION_UP:
					// A button fires only when the press both started and ended on it, so sliding
					// off cancels the click.
					if (down == OK_BUTTON && isOnButtonOk(x, y)) {
						mListener.colorChanged(mCurrentColor);
					}
					if (down == CANCEL_BUTTON && isOnButtonCancel(x, y)) {
						mListener.colorChanged(oldColor);
					}
					down = NONE;
					break;
					
				case MotionEvent.ACTION_MOVE:
					
					// Moves arriving less than 50 ms after the last handled one are dropped, which
					// limits how often the view recomputes and redraws.
					if (time < lastTime + 50) break;
					// Plate and hue-bar taps act only on DOWN, so dragging after them changes
					// nothing.
					if (down == ON_CONE || down == ON_HUE) break;
					lastTime = time;
					
					if (down == HUE_SLIDER) {
						int h = (int)((y - yHue) / mDensity);
						if (h < 0) h = 0;
						if (h > 255) h = 255;
						
						mCurrentHue = (255 - h) * 360 / 256;
						
					} else if (down == BRIGHTNESS_SLIDER) {
						mCurrentY = (int)y;
						if (mCurrentY < yMain) mCurrentY = yMain;
						if (mCurrentY >= yMain + COLOR_PLAT) mCurrentY = yMain + COLOR_PLAT - (int)mDensity;					
					} else if (down == SATURATION_SLIDER) {
						mCurrentX = (int)x;
						if (mCurrentX < xMain) mCurrentX = xMain;
						if (mCurrentX >= xMain + COLOR_PLAT) mCurrentX = xMain + COLOR_PLAT - (int)mDensity;
						
					}
					// Recomputes only for the three slider drags. Button presses held during a
					// move leave the colour alone.
					if (down > OK_BUTTON) updateCurrentSelectedColor();
					break;

			}
			return true;
		}
		
		// update the current selected color and redraw the window.
		private void updateCurrentSelectedColor() {

			// x is the knob's offset across the plate scaled to 0..255, and y is its distance up
			// from the plate's bottom scaled to 0..256.
			int x = ((mCurrentX - xMain) * 256 / COLOR_PLAT);
			int y = ((yMain + COLOR_PLAT - mCurrentY) * 256 / COLOR_PLAT);
			
			// At density 1, a point 100 px into the plate on both axes gives x=128 and y=128, so
			// colorXY=127*256+128. That is halfway to the main colour, then scaled by 128/255.
			int colorXY = (y - 1) * 256 + x;
			// If y is 0, for example at the very bottom edge, colorXY is negative and the previous
			// colour is kept. The view is still redrawn.
			if (colorXY >= 0 && colorXY < 256 * 256) mCurrentColor = getColor(colorXY);
			invalidate();
		}
		
		private boolean isOnHue(float x, float y) {
			// The bottom bound is exclusive, so a touch maps to one of rows 0..255.
			return x >= xHue && x <= xHue + HUE_WIDTH && y >= yHue && y < yHue + mDensity * 256;
		}
		
		private boolean isOnCone(float x, float y) {
			return x >= xMain && x <= xMain + COLOR_PLAT && y >= yMain && y <= yMain + COLOR_PLAT; 
		}
		
		private boolean isOnButtonOk(float x, float y) {
			return x >= xButton && x <= xButton + BUTTON_WIDTH && y >= yButton && y <= yButton + BUTTON_HEIGHT; 
		}
		
		private boolean isOnButtonCancel(float x, float y) {
			// This must stay equal to the Cancel position computed in onDraw, or the drawn button
			// and its touch area would drift apart.
			int xButton2 = xButton + BUTTON_BODER_LINE * 2 + BUTTON_WIDTH + VERTICAL_GAP / 2;
			return x >= xButton2 && x <= xButton2 + BUTTON_WIDTH && y >= yButton && y <= yButton + BUTTON_HEIGHT; 
		}
		
		private boolean isOnSaturationSlider(float x, float y) {
			float xx = (mCurrentX - x);
			float yy = (TOP_MARGEN + SLIDER_ARROW / 2 - y);
			
			// A squared-distance test against mSquare, which avoids a square root.
			return mSquare >= (xx * xx + yy * yy);
		}
		
		private boolean isOnBrightnessSlider(float x, float y) {
			float xx = (LEFT_MARGEN + SLIDER_ARROW / 2 - x);
			float yy = (mCurrentY - y);
			
			return mSquare >= (xx * xx + yy * yy);
		}
		
		private boolean isOnHueSlider(float x, float y) {
			int v = 255 - (int)(mCurrentHue * 255 / 360);
			// This recomputes the arrow position the same way onDraw does.
			int yArrow = yHue + (int)(v * mDensity);
	
			float xx = (xHueArrow + SLIDER_ARROW / 2 - x);
			float yy = (yArrow - y);
			return mSquare >= (xx * xx + yy * yy);
		}
		
		private int reverseColor(int color) {
			// Adds 119 to each channel modulo 256 and forces full alpha. For example, red becomes
			// rgb(118,119,119), which stays readable against the original.
			int r = ((Color.red(color) + 119 & 0xff));
			int g = ((Color.green(color) + 119 & 0xff));
			int b = ((Color.blue(color) + 119 & 0xff));
			return (((((255 << 8) + r << 8) + g << 8) + b));
		}
	}

	/*
	 * ColorPickerDialog Constructor -
	 *     Stores the listener and the initial color.
	 *     Density setting is to help set the dialog box to the correct scale.
	 */
	public ColorPickerDialog(Context context,OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		// Must be set before onCreate builds the view, whose pixel sizes read this field.
		mDensity = context.getResources().getDisplayMetrics().density;
		this.context = context; 
	}
	
	/*
	 * onCreate -
	 *     Creates the dialog box that consists of the interfaces between the user and the program.
	 *     The code goes through the process of adding the ColorPicker to a layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Wraps the caller's listener so that each OK or Cancel also closes the dialog after
		// reporting the colour.
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};
		// The layout must provide the colorPicker and colorPicker_ad containers that the views are
		// added into below.
		setContentView(R.layout.color_picker);
		setTitle("Color Picker");
		LinearLayout layout = findViewById(R.id.colorPicker);
		ColorPickerView myView = new ColorPickerView(context, l, mInitialColor);
		layout.addView(myView);
		
		
		// Creates a banner ad view, sets its unit id, adds it to the second container and starts
		// loading an ad.
		adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(AdSize.BANNER);
     
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        LinearLayout layout2 = findViewById(R.id.colorPicker_ad);
        layout2.addView(adView);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
}
