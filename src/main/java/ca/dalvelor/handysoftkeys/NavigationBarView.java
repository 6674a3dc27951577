/*
 * Hosts three navigation buttons in a LinearLayout and, once inflation finishes, gives each one a
 * touch listener built with this view. Through that view the listeners can reach the shared
 * colours, touchState, the hide runnable and the handler. scheduleRunnable restarts a delayed task
 * rather than queueing a second copy.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NavigationBarView extends LinearLayout
{
    /**
     * Colours are ARGB ints: this is black with alpha 0x7C, and pressedColor is a much fainter
     * black with alpha 0x0A.
     */
    final int defaultBackgroundColor = 0x7C000000;
    int backgroundColor = defaultBackgroundColor;
    int pressedColor = 0x0A000000;
    
    int touchState = 0;
    
    private NavigationButton backButton;
    private NavigationButton homeButton;
    private NavigationButton recentAppsButton;
    
    Context context;

    Runnable pendingRunnable = null;

    public NavigationBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    Runnable hideRunnable = new HideRunnable(this);
    
    /**
     * The handler is created during construction, so it posts to the looper of the thread that
     * builds the view.
     */
    Handler handler = new Handler();

    public void scheduleRunnable(Runnable runnable, int delay)
    {
        // Dropping any queued copy first means that calling this with 500 and then 300 runs the
        // runnable once, 300 ms after the second call.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    public View getBackButton() {
        return this.backButton;
    }
    
    public View getHomeButton() {
        return this.homeButton;
    }
    
    public View getRecentAppsButton() {
        return this.recentAppsButton;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        backButton.setOnTouchListener(new BackButtonTouchListener(this));

        homeButton.setOnTouchListener(new HomeButtonTouchListener(this));

        recentAppsButton.setOnTouchListener(new RecentAppsTouchListener(this));
    }
}
