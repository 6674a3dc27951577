/*
 * Draws a dimmed backdrop behind a group of children, with a background drawable that spans the
 * full width but only the vertical band the visible children occupy. initialize takes the drawable
 * from the view's own background and then clears that background, so View no longer draws or
 * manages it. The overrides below forward state, callbacks and invalidation to the drawable by
 * hand. onLayout marks the band stale, and draw recomputes it on the next frame before painting
 * the drawable, the dim layer and then the children.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class RecentApplicationsBackground extends LinearLayout
{
    /**
     * Set by each layout; until the first layout the drawable keeps whatever bounds it already
     * had.
     */
    private boolean boundsDirty;

    private Rect childBounds = new Rect();
    private Rect padding = new Rect();
    private Drawable backgroundDrawable;

    public RecentApplicationsBackground(Context context)
    {
        this(context, null);
        initialize();
    }

    public RecentApplicationsBackground(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        // This must be read before the next line clears the view's background, or the drawable
        // would be lost.
        backgroundDrawable = getBackground();

        setBackgroundDrawable(null);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
    }

    private void computeChildBounds(Rect output)
    {
        // Starting from inverted extremes lets the first visible child set all four edges; with no
        // visible child the rect stays inverted.
        output.top = Integer.MAX_VALUE;
        output.left = Integer.MAX_VALUE;
        output.right = Integer.MIN_VALUE;
        output.bottom = Integer.MIN_VALUE;

        int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE)
            {
                output.left = Math.min(output.left, child.getLeft());
                output.top = Math.min(output.top, child.getTop());
                output.right = Math.max(output.right, child.getRight());
                output.bottom = Math.max(output.bottom, child.getBottom());
            }
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        Drawable background = backgroundDrawable;
        if (background != null)
        {
            if (boundsDirty)
            {
                boundsDirty = false;

                // Calculate the bounds to encompass all of the children so we
                // can do a center fit.
                Rect childBounds = this.childBounds;
                Rect padding = this.padding;
                // The drawable's own padding extends the band beyond the children: children
                // spanning y 10 to 90 with padding top 4 and bottom 6 give bounds from y 6 to 96.
                backgroundDrawable.getPadding(padding);
                computeChildBounds(childBounds);

                int top = childBounds.top - padding.top;
                int bottom = childBounds.bottom + padding.bottom;
                background.setBounds(0, top, getWidth(), bottom);
            }
            background.draw(canvas);
        }

        // Dim everything behind the recent apps.
        canvas.drawARGB(191, 0, 0, 0);

        // Children are painted after the dim layer so they stay undimmed, and the cleared View
        // background keeps super.draw from painting the drawable again.
        super.draw(canvas);
    }

    @Override
    protected void drawableStateChanged()
    {
        Drawable background = backgroundDrawable;
        if (background != null && background.isStateful())
        {
            // View no longer tracks this drawable, so pressed or focused state must be copied to
            // it here.
            background.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public void jumpDrawablesToCurrentState()
    {
        super.jumpDrawablesToCurrentState();
        if (backgroundDrawable != null)
        {
            backgroundDrawable.jumpToCurrentState();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (backgroundDrawable != null)
        {
            // This lets the drawable's invalidations reach this view; verifyDrawable must accept
            // the drawable for them to be honoured.
            backgroundDrawable.setCallback(this);
        }
        // A LinearLayout without a background may skip draw(), which would hide both the drawable
        // and the dim layer.
        setWillNotDraw(false);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (backgroundDrawable != null)
        {
            // Dropping the callback stops a detached drawable from invalidating this view.
            backgroundDrawable.setCallback(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // The children may have moved, so draw() fits the background around them again.
        boundsDirty = true;
    }

    @Override
    protected boolean verifyDrawable(Drawable who)
    {
        return who == backgroundDrawable || super.verifyDrawable(who);
    }
}
