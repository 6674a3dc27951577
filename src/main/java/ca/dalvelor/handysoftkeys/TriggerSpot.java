/*
 * Draws a chevron-shaped overlay that fades out on a shrinking timer and passes its touches to the
 * owning NavBarService. The constructor builds the paints and a long-press detector, then calls
 * show(), which sets the starting alpha and schedules fadeOffRunnable. Each run of that runnable
 * lowers alpha, repaints and reschedules itself at half the previous delay. onMeasure sets the
 * pixel size and the slope that onDraw uses to fill the chevron for the current gravity.
 * addToWindow and removeFromWindow track attachment in isAdded.
 */
package ca.dalvelor.handysoftkeys;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class TriggerSpot extends View implements ControllableView {
    private static final String TAG = "TopButton";
    private NavBarService mContext;
    private WindowManager wm;

    private int gravity;
    private int width, height;
    private Paint pBlack, pWhite;

    private int defaultAlpha;  //set by constructor
    private int alphaSetting;
    private int alpha;

    private int defaultFadeOffInterval; //set by constructor
    private int interval;

    private int fadeOffTimes;
    private int alphaDec;

    private Global global;
    private Runnable actionCallback;


    GestureDetector longPressed;

    private String action = "";
    private boolean isFadeOff = false;

    public TriggerSpot(NavBarService context, int gravity, int baseColor, int alpha, int fadeOffInterval, int width, int height) {
        super(context);
        mContext = context;
        wm = context.getWindowManager();
        global = Global.getInstance(context);

        this.gravity = gravity;
        this.width = width;
        this.height = height;
        this.defaultAlpha = alpha;
        this.alphaSetting = alpha;
        this.alpha = alpha;
        this.defaultFadeOffInterval =  fadeOffInterval;
        this.interval = fadeOffInterval;
        this.fadeOffTimes = 0;

        // number of halvings until the interval reaches zero, used to spread the alpha decrease
        int fres = fadeOffInterval;
        // Counts the bit length of the interval, which is how many times fadeOffRunnable can halve
        // it before it reaches zero; for 1000 ms this gives 10.
        while(fres != 0){
            fres = fres >> 1;
            fadeOffTimes ++;
        }
        if(fadeOffTimes != 0){
            // Rounds up so that fadeOffTimes steps always reach zero. For alpha 200 over 10 steps,
            // (200+9)/10 gives 20. With a zero interval alphaDec stays 0, and the runnable forces
            // alpha to 0 instead.
            alphaDec = (this.alpha + fadeOffTimes -1)/fadeOffTimes;
        }

        ColorSchema cs = ColorSchema.getInstance(baseColor);
        pBlack = cs.getDefaultPaint(alpha);
        pWhite = cs.getGreyPaint(alpha);

        // A long press starts a drag in the service at view-local coordinates. Later move and up
        // events go to onDrag and endDrag while the service reports isDragging.
        longPressed = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                action = "long Pressed";

                mContext.startDrag(e.getX(), e.getY());
            }
        });


        // Called last because setAlpha needs both paints. fadeOffRunnable and action are field
        // initializers, so they already exist before the constructor body runs.
        show();
    }

    public void setGravity(int gravity){
        this.gravity = gravity;
    }

    public void show(){
        show(defaultAlpha);
    }

    public void show(int alpha){
        isFadeOff = false;
        // The argument is used only when the constructor alpha is below 20. Otherwise every call
        // restarts from defaultAlpha.
        this.alpha = defaultAlpha;
        if(this.alpha <20) this.alpha = alpha;
        setAlpha(this.alpha);
        invalidate();
        this.interval = defaultFadeOffInterval;
        // Right after a touch-down the first fade step comes sooner: a quarter of the delay, so
        // 1000 becomes 250.
        if(action.equals("Down")) interval = interval >>2;

        mContext.invokeLater(fadeOffRunnable, interval);
    }


    /**
     * Both paints share one alpha so the fill and the outline fade together.
     */
    private void setAlpha(int a){
        pBlack.setAlpha(a);
        pWhite.setAlpha(a);
    }

    /**
     * Trace for alpha 200, interval 1000, alphaDec 20: runs after 1000, 500, 250, 125, 62, 31, 15,
     * 7, 3 and 1 ms, giving alpha 180, 160, … down to 0 on the tenth run, when rescheduling stops.
     */
    Runnable fadeOffRunnable = new Runnable(){
        @Override
        public void run() {
            alpha -= alphaDec;
            alpha = alpha >= 0? alpha : 0;
            // A zero interval means no further step would be scheduled, so the spot is hidden at
            // once instead of left partly visible.
            if(interval == 0) alpha = 0;

            isFadeOff = true;

            setAlpha(alpha);
            invalidate();
            if(alpha >0 && interval >0) {
                interval = interval >> 1;
                mContext.invokeLater(fadeOffRunnable, interval);
            }
        }
    };



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing only when the configured alpha is zero and the fade has finished.
        if(alphaSetting == 0 && alpha == 0) return;

        // Fills the shape row by row outward from the middle row, shifting each row right by
        // tangent per row. The middle row spans 1 to width/2-1 and the top and bottom rows reach
        // about width/2 to width-1, giving a chevron whose tip points left.
        if(gravity == Gravity.RIGHT){
            int y0 = getHeight()/2;
            int x0 = 1;
            int x1 = getWidth()/2 -1;
            for(int i=0; i<y0; i++){
                canvas.drawLine(x0, y0-i, x1, y0-i, pBlack);
                if(i>0)
                    canvas.drawLine(x0, y0+i, x1, y0+i, pBlack);
                // Uses i+1 because these bounds apply to the next pair of rows drawn.
                x0 = (int)((i+1)*tangent) + 1;
                x1 = getWidth()/2 + (int)((i+1)*tangent) -1;
            }

            // After scaling, coordinates are fractions of the view. Each group of four floats is
            // one segment, and together the segments outline the chevron: tip edges, top and
            // bottom edges, then the inner notch.
            float[] ps0 = new float[] {0.01f, 0.5f,  0.5f, 0.01f, 0.5f, 0.99f, 0.01f, 0.5f};
            float[] ps1 = new float[] {0.5f, 0.01f,  0.99f, 0.01f, 0.99f, 0.99f, 0.5f, 0.99f};
            float[] ps2 = new float[] {0.99f, 0.99f, 0.5f, 0.5f,   0.5f, 0.5f,   0.99f, 0.01f};
            canvas.scale(getWidth(), getHeight());
            canvas.drawLines(ps0, pWhite);
            canvas.drawLines(ps1, pWhite);
            canvas.drawLines(ps2, pWhite);

        }else if(gravity == Gravity.LEFT){
            // Mirror of the RIGHT case: rows shift left as they move away from the middle, so the
            // tip points right.
            int y0 = getHeight()/2;
            int x0 = getWidth()/2 +1;
            int x1 = getWidth() -1;
            for(int i=0; i<y0; i++){
                canvas.drawLine(x0, y0-i, x1, y0-i, pBlack);
                if(i>0)
                    canvas.drawLine(x0, y0+i, x1, y0+i, pBlack);
                x0 = getWidth()/2 +1-(int)((i+1)*tangent);
                x1 = getWidth()-1-(int)((i+1)*tangent);
            }
            float[] ps0 = new float[] {0.99f, 0.5f,  0.5f, 0.01f, 0.5f, 0.99f, 0.99f, 0.5f};
            float[] ps1 = new float[] {0.01f, 0.01f,  0.5f, 0.01f, 0.5f, 0.99f, 0.01f, 0.99f};
            float[] ps2 = new float[] {0.01f, 0.99f, 0.5f, 0.5f,   0.5f, 0.5f,   0.01f, 0.01f};
            canvas.scale(getWidth(), getHeight());
            canvas.drawLines(ps0, pWhite);
            canvas.drawLines(ps1, pWhite);
            canvas.drawLines(ps2, pWhite);

        }else if(gravity == Gravity.TOP){
            // Column-wise version with tangent as the vertical shift per column. The middle column
            // sits lowest, so the tip points down.
            int x0 = getWidth()/2;
            int y0 = getHeight()/2+1;
            int y1 = getHeight() - 1;
            for(int i=0; i<x0; i++){
                canvas.drawLine(x0-i, y0, x0-i, y1, pBlack);
                if(i>0)
                    canvas.drawLine(x0+i, y0, x0+i, y1, pBlack);
                y0 = getHeight()/2 +1-(int)((i+1)*tangent);
                y1 = getHeight()-1-(int)((i+1)*tangent);
            }
            float[] ps0 = new float[] {0.99f, 0.01f,  0.5f, 0.5f, 0.5f, 0.5f, 0.01f, 0.01f};
            float[] ps1 = new float[] {0.01f, 0.01f,  0.01f, 0.5f, 0.99f, 0.5f, 0.99f, 0.01f};
            float[] ps2 = new float[] {0.99f, 0.5f, 0.5f, 0.99f,   0.5f, 0.99f,   0.01f, 0.5f};
            canvas.scale(getWidth(), getHeight());
            canvas.drawLines(ps0, pWhite);
            canvas.drawLines(ps1, pWhite);
            canvas.drawLines(ps2, pWhite);

        }else{
            // Any gravity other than RIGHT, LEFT or TOP draws the chevron with its tip pointing
            // up.
            int x0 = getWidth()/2;
            int y0 = 1;
            int y1 = getHeight()/2 -1;
            for(int i=0; i<x0; i++){
                canvas.drawLine(x0-i, y0, x0-i, y1, pBlack);
                if(i>0)
                    canvas.drawLine(x0+i, y0, x0+i, y1, pBlack);
                y0 = (int)((i+1)*tangent) + 1;
                y1 = getHeight()/2 -1 + (int)((i+1)*tangent);
            }

            float[] ps0 = new float[] {0.01f, 0.5f,  0.5f, 0.01f, 0.5f, 0.01f, 0.99f, 0.5f};
            float[] ps1 = new float[] {0.01f, 0.5f,  0.01f, 0.99f, 0.99f, 0.5f, 0.99f, 0.99f};
            float[] ps2 = new float[] {0.01f, 0.99f, 0.5f, 0.5f,   0.5f, 0.5f,   0.99f, 0.99f};
            canvas.scale(getWidth(), getHeight());
            canvas.drawLines(ps0, pWhite);
            canvas.drawLines(ps1, pWhite);
            canvas.drawLines(ps2, pWhite);

        }

    }

    /**
     * Stays 1 until the first onMeasure. onDraw needs it so the shift reaches half the other side
     * at the outermost row or column.
     */
    private float tangent = 1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();


        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                action = "Down";
                if(actionCallback != null){
                    // The callback is posted with zero delay rather than run inside touch
                    // dispatch.
                    mContext.invokeLater(actionCallback, 0);
                }
                mContext.performTouchEvent(event, this);
                break;

            case MotionEvent.ACTION_MOVE:
                action = "Move";
                if(mContext.isDragging) mContext.onDrag(x, y);
                else mContext.performTouchEvent(event, this);

                break;

            case MotionEvent.ACTION_UP:
                action = "Up";
                if(mContext.isDragging)mContext.endDrag(x, y);
                else mContext.performTouchEvent(event, this);

                break;

            // A touch outside the window re-shows the spot and restarts its fade.
            case MotionEvent.ACTION_OUTSIDE:
                action = "Outside";
                show();
                break;

            default:
                action = ""+event.getAction();
        }

        // Every event, whatever its action, is also fed to the detector so that long presses are
        // recognised.
        longPressed.onTouchEvent(event);

        // Reports the event as not consumed.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For side gravities the width and height are used as given. For the others they are
        // swapped, so the stored height lies along the edge.
        if(gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
            int wd = calculateMeasure(widthMeasureSpec, width);
            int ht = calculateMeasure(heightMeasureSpec, height);
            tangent = (float) wd / ht;
            setMeasuredDimension(wd, ht);
        }else {
            int wd = calculateMeasure(widthMeasureSpec, height);
            int ht = calculateMeasure(heightMeasureSpec, width);
            tangent = (float) ht / wd;
            setMeasuredDimension(wd, ht);
        }
    }

    private int calculateMeasure(int measureSpec , int defaultValue) {
        // The default is in dp. For example, 12 at density 2.0 gives 24 px, an AT_MOST limit of 20
        // gives 20, EXACTLY takes the spec size, and UNSPECIFIED keeps 24.
        int result = (int) (defaultValue * global.density);
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }


    public void setActionCallback(Runnable run){
        this.actionCallback = run;
    }


    private boolean isAdded = false;

    @Override
    public synchronized void addToWindow(WindowManager.LayoutParams param) {
        // WindowManager throws if a view already added is added again, so re-adding with new
        // params detaches first.
        if(isAdded){
            removeFromWindow();
        }
        wm.addView(this, param);
        isAdded = true;
    }

    @Override
    public synchronized void removeFromWindow() {
        // Guarded because removing a view that is not attached to the WindowManager throws.
        if(isAdded) {
            wm.removeViewImmediate(this);
            isAdded = false;
        }
    }


}
