/*
 * Draws a half-disc control docked to one screen edge, with a centre circle and three sectors that
 * each show and run an action, and fades it out over time. Touches reach it through onTouchEvent
 * or, mapped from another view, through performTouchEvent; both feed deliverClick, which records
 * where a press began, detects a centre double tap, picks the sector into target and, on release,
 * runs that sector's action from the group chosen by the press origin. The shared fields action,
 * target, downPosition, alpha and interval carry state between touch handling, drawing and the
 * fade runnables posted through NavBarService.invokeLater. Geometry is fixed in the constructor
 * and setGravity, which sets cx and cy before measuring, drawing or building the cached sector
 * highlights and the per-edge FirstImageView snapshots.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

public class PieControls extends View implements ControllableView {
	private static final String TAG = "HalfPlateView";
	private static float STATUS_BAR_HEIGHT2 = 20;
	/**
	 * Milliseconds allowed between two presses on the centre circle for deliverClick to treat the
	 * second as a double tap.
	 */
	private static final int DOUBLE_CLICK_INTERVAL = 300;
	/**
	 * Margin in pixels between the view edge and the disc; cx and cy are offset by it, and the
	 * outline rings are drawn up to three pixels outside the radius.
	 */
	private static final float EDGE_WIDTH = 3f;
	/**
	 * Where the current press began, set on Down in deliverClick; getActionGroup picks
	 * priorityActions only for DOWN_CENTER.
	 */
	private static final int DOWN_NONE = 0;
    private static final int DOWN_CENTER = 1;
    private static final int DOWN_KEYS = 2;
    private static final int DOWN_OUT = 4;
    
	Global global;

	/**
	 * Posted through invokeLater after a sector is released on a non-permanent control, or on a
	 * centre double tap; onTouchEvent delivers Up and Move clicks, and performTouchEvent any
	 * click, only while it is set.
	 */
	private Runnable actionCallback;
	private int downPosition = DOWN_NONE;
	private boolean isLongPressed = false;
	/**
	 * Name of the last touch phase: Up, Down, Move, Outside, long Pressed, the raw action number,
	 * or empty after reset. fadeOffRunnable only fades while it is Up, and deliverClick records
	 * presses only on Down and runs actions only on Up.
	 */
	private String action = "Up";

	private boolean stayPermanently;
	private boolean stayNormalBackClicked;
	private int gravity;
	private boolean isFadeOff = false;
	/**
	 * Selected sector: 0 for none, 1 to 3 for a sector, used as target - 1 to index both the
	 * action group and the cached highlight bitmaps.
	 */
	private int target = 0;
	/**
	 * alpha and interval are the live fade state; show restores them from defaultAlpha and
	 * defaultFadeOffInterval.
	 */
	private int defaultAlpha, alpha;
	private int defaultFadeOffInterval, interval;
	private int fadeOffTimes;
	private int alphaDec, alphaDecImmediately;
	private int intervalImmediately;
	private float imageWidth2, imageHeight2;
	/**
	 * Outer disc radius in pixels and, as radius3, the inner circle radius; the power fields hold
	 * their squares so the long-press check compares squared distances without a square root.
	 */
	private float radius, dash;
	private float radius3, dash3;
	private float powerRadius3, powerRadius;
	/**
	 * Disc centre inside this view, set by setGravity for the docked edge.
	 */
	private float cx, cy;
	/**
	 * Unscaled size for LEFT and RIGHT docking as width and height; TOP and BOTTOM swap them.
	 */
	private int DEFAULT_WIDTH, DEFAULT_HEIGHT;
	/**
	 * Offsets from the centre to the icon centres: icons sit at distance imageCenterR, on the axis
	 * and at 60 degrees either side of it.
	 */
	private float imageCenterX,imageCenterY,imageCenterR;
	private WindowManager wm;
	/**
	 * Time of the last recorded Down, compared against DOUBLE_CLICK_INTERVAL when the centre is
	 * pressed again.
	 */
	long downTime = 0;
	boolean centerClicked = false;
	/**
	 * Set when a Back action is released with stayNormalBackClicked; while set, deliverClick skips
	 * the Down bookkeeping until an Up on no sector or the end of a fade clears it.
	 */
	boolean backkeyLocked = false;
	/**
	 * Whether this view is currently in the window manager, so add and remove are each done once.
	 */
	private boolean isAdded;

	private Paint pBlack, pGrey, pLightGrey, pSelected, pWhite;
	private final int defaultColor = 0x00000000;
	int bColor = 0x7c000000;
	int decrease = 0x0a000000;
	/**
	 * Static snapshots of the control for each edge, indexed by Gravity constant and built once in
	 * the constructor from defaultActions.
	 */
	FirstImageView[] firstImages;
	AdMgr adMgr;

	NavBarService mContext;
	Executable[] regularActions;
	Executable[] priorityActions;
	Executable[] defaultActions;
	ExecutableManager em;

	private GestureDetector longPressed;

	/**
	 * Reads shared singletons, derives all geometry and fade steps from size and fadeOffInterval,
	 * builds the paints, then renders the four edge snapshots. The paints must exist before
	 * initiateFirstImages, which draws with them, and defaultActions needs at least three entries
	 * for it.
	 */
	public PieControls(NavBarService context, int gravity, int color,
			int initialAlpha, int fadeOffInterval, int size,
			boolean stayPermanently, boolean stayNormalBackClicked) {
		super(context);
		mContext = context;
		this.global = Global.getInstance(context);
		this.adMgr = AdMgr.getInstance(context);
		wm = context.getWindowManager();
		em = ExecutableManager.getInstance(context);
		this.stayPermanently = stayPermanently;
		this.stayNormalBackClicked = stayNormalBackClicked;
		defaultActions = em.getExecutables(ExecutableManager.ExecutableGroup.Default);
		priorityActions = em.getExecutables(ExecutableManager.ExecutableGroup.Default);
		this.gravity = gravity;
		defaultAlpha = initialAlpha;
		defaultFadeOffInterval = fadeOffInterval;
		alpha = defaultAlpha;
		interval = fadeOffInterval;
		fadeOffTimes = 0;
		// Counts the bits of fadeOffInterval, which is how many times fadeOffRunnable can halve
		// interval before it hits zero; 1000 ms gives 10 (1000, 500, 250, ... 1, then 0).
		while (fadeOffInterval != 0) {
			fadeOffInterval = fadeOffInterval >> 1;
			fadeOffTimes++;
		}
		// Ceiling of alpha / fadeOffTimes, so alpha reaches zero no later than interval does:
		// alpha 200 over 10 halvings gives (200 + 9) / 10 = 20 per step.
		if(fadeOffTimes != 0)
			alphaDec = (alpha + fadeOffTimes - 1) / (fadeOffTimes );
		// The fast fade drops alpha four times as quickly and starts from an eighth of the
		// interval: with the numbers above, 80 per step starting at 125 ms.
		alphaDecImmediately = alphaDec * 4;
		intervalImmediately = interval / 8;
		STATUS_BAR_HEIGHT2 *= global.density;
		imageWidth2 = global.iconWidth / 2;
		imageHeight2 = global.iconHeight / 2;

		// Example: size 60 at density 1.5 gives radius 90, radius3 30, dash about 12.06,
		// DEFAULT_WIDTH 96 and DEFAULT_HEIGHT (90 + 3) * 2 = 186.
		radius = size * global.density;
		
		dash = (float)(radius / 3.732 / 2);
		radius3 = radius / 3.f;
		dash3 = dash / 3.f;
		powerRadius3 = radius3 * radius3;
		powerRadius = radius * radius;
		DEFAULT_WIDTH = (int) (radius + 6);
		DEFAULT_HEIGHT = (int) ((radius + EDGE_WIDTH) * 2);
		// Sets cx and cy from the radius, so it must follow the radius computation.
		setGravity(gravity);
		// With radius 90, imageCenterR is about 61.07, giving imageCenterY about 52.89 and
		// imageCenterX about 30.54 for the icons at 60 degrees.
		imageCenterR = radius * 57.f / 84.f;
		imageCenterY = (float)(imageCenterR * Math.sin(Math.PI / 3));
		imageCenterX = (float)(imageCenterR * Math.cos(Math.PI / 3));

		ColorSchema colorSchema = ColorSchema.getInstance(color);
		pBlack = colorSchema.getDefaultPaint(alpha);
		
		pGrey = colorSchema.getGreyPaint(alpha);
		pGrey.setStrokeWidth(1f);
		
		pLightGrey = colorSchema.getLightGrey(alpha);
		pLightGrey.setStrokeWidth(1f);
		
		pWhite = colorSchema.getWhitePaint(alpha);
		pWhite.setStrokeWidth(1f);
		
		pSelected = colorSchema.getSelectedPaint(alpha);
		pSelected.setStrokeWidth(1f);
		// Sized so a Gravity constant can be the index; Gravity.BOTTOM is 80, the largest one
		// stored.
		firstImages = new FirstImageView[81];
		initiateFirstImages();

		// A long press inside the inner circle starts a drag of the control through NavBarService;
		// inside the ring it only marks isLongPressed. Both set action away from Up, so a pending
		// slow fade step ends without rescheduling, and call show to restore full alpha.
		longPressed = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				float dx = e.getX() - cx;
				float dy = e.getY() - cy;
				// Compares squared distances: a press 20 px from the centre with radius3 30 gives
				// 400 < 900, the drag case.
				if(powerRadius3 > dx * dx + dy * dy) {
					action = "long Pressed";
					mContext.startDrag(e.getX(), e.getY());
					show();
				} else if(powerRadius > dx * dx + dy * dy){
					action = "long Pressed";
					isLongPressed = true;
					show();
				}
			}
		});
	}

	/**
	 * Slow fade step: while not dragging and the finger is up, lowers alpha by alphaDec and halves
	 * interval, repainting and rescheduling itself after the new interval. From alpha 200 and 1000
	 * ms, the first run comes after 1000 ms, leaves 180 and waits 500 ms, and so on until either
	 * value reaches zero, which clears backkeyLocked and calls onAnimationEnd. Any other state
	 * ends the chain; show starts it again.
	 */
	Runnable fadeOffRunnable = new Runnable() {
		@Override
		public void run() {
			if(!mContext.isDragging) {
				if (action.equals("Up")) {
					alpha -= alphaDec;
					interval = interval >> 1;
					if (alpha <= 0 || interval <= 0) {
						backkeyLocked = false;
						if(onAnimationEnd != null) onAnimationEnd.run();
					} else {
						setAlpha(alpha);
						isFadeOff = true;
						invalidate();
						mContext.invokeLater(fadeOffRunnable, interval);
					}
				}
			}
		}
	};

	/**
	 * Restores full alpha and the full fade interval, repaints, and unless the control is
	 * permanent schedules the first slow fade step one full interval later. Called after each
	 * delivered touch so the control stays visible while in use.
	 */
	public void show() {
		isFadeOff = false;
		alpha = defaultAlpha;
		setAlpha(alpha);
		invalidate();
		interval = defaultFadeOffInterval;
		if (!stayPermanently) {
			mContext.invokeLater(fadeOffRunnable, interval);
		}
	}

	/**
	 * Fast fade used when a touch lands outside the disc: runs whatever the action or drag state,
	 * dropping alpha by alphaDecImmediately per step. From alpha 200 and 125 ms: 120 then wait 62
	 * ms, 40 then wait 31 ms, then -40 ends it. The end also clears the long-press, back-lock and
	 * press state.
	 */
	Runnable fadeOffFastRunnable = new Runnable() {
		@Override
		public void run() {
			alpha -= alphaDecImmediately;
			interval = interval >> 1;
			if (alpha <= 0 || interval <= 0) {
				if(onAnimationEnd != null) onAnimationEnd.run();
				isLongPressed = false;
				backkeyLocked = false;
				downPosition = DOWN_NONE;
			} else {
				setAlpha(alpha);
				isFadeOff = true;
				invalidate();
				mContext.invokeLater(fadeOffFastRunnable, interval);
			}
		}
	};
	/**
	 * Called once a fade, slow or fast, completes; set through setOnAnimationEnd and may be null.
	 */
	Runnable onAnimationEnd = null;
	
	/**
	 * Applies the fade alpha to every paint; FirstImageView holds the same pBlack object, so its
	 * background fades too.
	 */
	private void setAlpha(int alpha) {
		pBlack.setAlpha(alpha);
		pWhite.setAlpha(alpha);
		pGrey.setAlpha(alpha);
		pLightGrey.setAlpha(alpha);
		pSelected.setAlpha(alpha);
	}

	/**
	 * Handles touches in this view's own coordinates, using the distance from the disc centre to
	 * tell inside from outside. Down outside starts the fast fade and Down inside records the
	 * press; Up and Move inside go to deliverClick and restore visibility, unless a drag is
	 * running, in which case they are routed to NavBarService. Every event is also fed to the
	 * long-press detector, and false reports it as not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float sx = cx - x;
		float sy = cy - y;
		float distance = (float)Math.sqrt(sx * sx + sy * sy);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				action = "Down";
				if(distance > radius) {										// down position is outside the region
					if (!stayPermanently) {
						// interval is set first so the halving starts from intervalImmediately;
						// delay 0 runs the first fast step at once.
						interval = intervalImmediately;
						mContext.invokeLater(fadeOffFastRunnable, 0);		//	very quick disappearing
					}
				} else {														// down position is inside the region
					deliverClick(x, y);
				}
				break;

			case MotionEvent.ACTION_UP:
				action = "Up";
				if (mContext.isDragging) {
					mContext.endDrag(x, y);
				} else if(actionCallback != null && distance <= radius) {
					deliverClick(x, y);
					show();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				action = "Move";
				if (mContext.isDragging) {										//	if it is in dragging state
					mContext.onDrag(x, y);									//	calling the registered listener on dragging view
				} else if(actionCallback != null && distance <= radius) {			//	if need call back function,
					deliverClick(x, y);
					show();
				}
				break;

			case MotionEvent.ACTION_OUTSIDE:
				action = "Outside";
				if (!stayPermanently) {
					interval = intervalImmediately;
					mContext.invokeLater(fadeOffFastRunnable, 0);		//	very quick disappearing
				}
				break;
			default:
				action = "" + event.getAction();
		}
		// Fed every event after the switch; the detector calls onLongPress when a Down is held
		// long enough without an Up.
		longPressed.onTouchEvent(event);
		return false;
	}

	/**
	 * Shared by both touch paths. On Down, unless back is locked, it records where the press began
	 * and detects a centre double tap; on every call it recomputes target from the angle of the
	 * point; on Up it runs the action for target from the group chosen by the press origin, or
	 * clears press state when no sector is hit.
	 */
	private void deliverClick(float x, float y) {
		float sx = cx - x;
		float sy = cy - y;
		float distance = (float)Math.sqrt(sx * sx + sy * sy);

		// Only Down updates downPosition, centerClicked and downTime; Move and Up keep the values
		// from the press.
		if (action.equals("Down") && backkeyLocked == false) {
			if ( distance < radius3) {
				if(adMgr.ok()) adMgr.show();
				// A second centre press within 300 ms of the previous Down, e.g. Down at 1000 then
				// at 1250, posts actionCallback, calls runSettings and returns before downTime or
				// the sector are updated.
				if ( centerClicked && System.currentTimeMillis() - downTime < DOUBLE_CLICK_INTERVAL ) {
					mContext.invokeLater(actionCallback, 100);
					mContext.runSettings();
					return;
				}
				downPosition = DOWN_CENTER;
				centerClicked = true;
			} else {
				centerClicked = false;
				if(distance < radius) {
					downPosition = DOWN_KEYS;
				}
			}
			downTime = System.currentTimeMillis();
		}
		// Sectors are only computed for points on the disc side of the docked edge; elsewhere
		// target keeps its previous value.
		if( (gravity == Gravity.RIGHT && x < cx) || (gravity == Gravity.LEFT && x > cx) ) {		// if it is left or right
			// Between the inner circle and the radius, |sy| < distance / 2 means the point lies
			// within 30 degrees of the horizontal axis, since sin 30 = 0.5. For RIGHT, a point 50
			// px left and 10 px up has distance about 51 and 10 < 25.5, so target 2; one 30 px
			// left and 50 px up gives 50 > 29.2 and, being above, target 1.
			if (distance <= radius && distance > radius3) {	// it is in region
				boolean isUpper = sy > 0;
				sy = Math.abs(sy);
				if (sy < distance / 2) {
					target = 2;		// middle
				} else {
					target = isUpper ? 1 : 3;
				}
			} else {
				target = 0;
			}
		} else if(gravity == Gravity.TOP && y > cy || gravity == Gravity.BOTTOM && y < cy){// if it is top or bottom
			if (distance <= radius && distance > radius3) {	// it is in region
				boolean isLeft = sx > 0;
				sx = Math.abs(sx);
				if (sx < distance / 2) {
					target = 2;	// middle
				} else {
					target = isLeft ? 3 : 1;
				}
			} else {
				target = 0;
			}
		}
		// On release the action runs only for a sector whose index fits the current group.
		if(action.equals("Up")) {
			if(target > 0) {
				Executable actions[] = getActionGroup();
				if (actions != null && actions.length >= target) {
					// Releasing Back with stayNormalBackClicked sets backkeyLocked instead of
					// posting actionCallback, so following Downs are not recorded until the lock
					// clears.
					if (actions[target - 1].getName().equals(ExecutableManager.BACK) && stayNormalBackClicked) {
						backkeyLocked = true;
					} else {
						backkeyLocked = false;
						if (!stayPermanently) {
							mContext.invokeLater(actionCallback, 100);
						}
					}
					// A permanent control stays visible: 200 ms later the highlight is cleared and
					// show repaints it at full alpha.
					if (stayPermanently) {
						mContext.invokeLater(new Runnable() {
							@Override
							public void run() {
								target = 0;
								show();
							}
						}, 200);
					}
					// Any Throwable from the action is caught and reported with a toast and a log
					// line, so it does not leave the touch handler.
					try {
						actions[target - 1].run();
					} catch (Throwable e) {
						Toast.makeText(mContext, "The action is not available!", Toast.LENGTH_SHORT).show();
						Log.e(TAG, "The action is not runnable!");
					}
				}
			} else {
				// Release with no sector selected ends the press by clearing the long-press flag,
				// the back lock and the press origin.
				isLongPressed = false;
				backkeyLocked = false;
				downPosition = DOWN_NONE;
			}
		}
	}

	/**
	 * A press that began on the centre circle switches to priorityActions for both drawing and
	 * release; any other press uses defaultActions.
	 */
	private Executable[] getActionGroup() {
		return (downPosition == DOWN_CENTER)? priorityActions : defaultActions;
	}

	/**
	 * Replays an event received by another view: maps its coordinates into this view with
	 * transform, then passes Down, Up and Move to deliverClick while actionCallback is set. Unlike
	 * onTouchEvent there is no radius check, and show runs for every event, including other action
	 * types.
	 */
	public void performTouchEvent(MotionEvent ev, View source) {
		Point p = transform((int)ev.getX(), (int)ev.getY(), source, this);
		float x = p.x, y = p.y;
		switch(ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				action = "Down";
				if(actionCallback != null) {
					deliverClick(x ,y);
				}
				break;
			case MotionEvent.ACTION_UP:
				action = "Up";
				if(actionCallback != null) {
					deliverClick(x ,y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				action = "Move";
				if(actionCallback != null) {
					deliverClick(x ,y);
				}
				break;
		}
		show();
	}

	/**
	 * Shifts a point so source and this view line up along the docked edge: RIGHT aligns right
	 * edges and vertical centres, LEFT left edges and vertical centres, TOP top edges and
	 * horizontal centres, any other gravity bottom edges. For RIGHT with a 60 x 100 source and a
	 * 96 x 186 view, (50, 50) becomes (86, 93). The parameter target is a view, not the sector
	 * field.
	 */
	private Point transform(int x, int y, View source, View target) {
		Point point = new Point();
		if(gravity == Gravity.RIGHT) {
			point.x = x + target.getWidth() - source.getWidth();
			point.y = y + target.getHeight() / 2 - source.getHeight() / 2;
		} else if(gravity == Gravity.LEFT) {
			point.x = x;
			point.y = y + target.getHeight() / 2 - source.getHeight() / 2;
		} else if(gravity == Gravity.TOP) {
			point.x = x + target.getWidth() / 2 - source.getWidth() / 2;
			point.y = y;
		} else {
			point.x = x + target.getWidth() / 2 - source.getWidth() / 2;
			point.y = y + target.getHeight() - source.getHeight();
		}
		return point;
	}

	/**
	 * For LEFT and RIGHT the short side DEFAULT_WIDTH is the width; for TOP and BOTTOM it becomes
	 * the height and the long side the width, so the half disc lies along the edge.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dimension1, dimension2;
		if(gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {	// edge is on left or right side
			dimension1 = calculateMeasure(widthMeasureSpec, DEFAULT_WIDTH);	// width
			dimension2 = calculateMeasure(heightMeasureSpec, DEFAULT_HEIGHT);// height
			setMeasuredDimension(dimension1, dimension2);			// define dimension of this view
		} else {
			dimension1 = calculateMeasure(heightMeasureSpec, DEFAULT_WIDTH);	// height
			dimension2 = calculateMeasure(widthMeasureSpec, DEFAULT_HEIGHT);// width
			setMeasuredDimension(dimension2, dimension1);			// define dimension of this view
		}
	}

	/**
	 * Follows the parent's MeasureSpec: EXACTLY takes the given size, AT_MOST caps the default
	 * (AT_MOST 80 with default 96 gives 80), and UNSPECIFIED keeps the default.
	 */
	private int calculateMeasure(int measureSpec, int defaultValue) {
		int measure = defaultValue;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if(mode == MeasureSpec.EXACTLY) {						// if mode is exactly
			measure = size;
		} else if(mode == MeasureSpec.AT_MOST) {				// if mode is at most
			measure = Math.min(measure, size);
		}
		return measure;
	}

	/**
	 * Renders a Drawable at its intrinsic size; a size that is zero or negative is raised to 1
	 * because Bitmap.createBitmap rejects such dimensions.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		width = width > 0 ? width : 1;
		int height = drawable.getIntrinsicHeight();
		height = height > 0 ? height : 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Draws the half disc for the current edge: background wedge, the cached highlight for target,
	 * three icons from the current action group, two sector dividers, the inner and outer rings,
	 * and a triple line along the straight edge. The action group must hold at least three
	 * entries. Everything uses the fading paints, so each invalidate shows the current alpha.
	 */
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		Executable[] actions = getActionGroup();
		if(gravity == Gravity.RIGHT) {			// if gravity is right
			// With height 186 the rect spans 3 to 183, a circle of radius 90 around (93, 93);
			// starting at 90 degrees, straight down on the clockwise canvas, and sweeping 180
			// through the left fills the half facing the screen.
			c.drawArc(new RectF(EDGE_WIDTH, EDGE_WIDTH, getHeight() - EDGE_WIDTH, getHeight() - EDGE_WIDTH), 90, 180, true, pBlack);	// draw main background
			if(target > 0) {
				// Highlights are built lazily on first draw, after layout, because their bitmaps
				// take the view's current size.
				if(clicked[gravity] == null) initiateClickedImage();
				c.drawBitmap(clicked[gravity][target - 1], 0, 0, pWhite);	//	draw selected position
			}
			// Icons sit at the upper 60-degree position, on the axis, and at the lower 60-degree
			// position, matching targets 1, 2 and 3.
			drawIcon(c, actions[0], radius - imageCenterX - imageWidth2, radius - imageCenterY - imageHeight2, pWhite);
			drawIcon(c, actions[1], radius - imageCenterR - imageWidth2, radius - imageHeight2, pWhite);
			drawIcon(c, actions[2], radius - imageCenterX - imageWidth2, radius + imageCenterY - imageHeight2, pWhite);
			// Each divider is three parallel 1 px lines, grey around a light-grey core, from near
			// the rim to the inner circle.
			c.drawLine(EDGE_WIDTH + dash, (radius / 2 + EDGE_WIDTH) + 1, cx - radius3 + dash3 - 1, (cy - radius3 / 2) + 1, pGrey);
			c.drawLine(EDGE_WIDTH + dash, radius / 2 + EDGE_WIDTH - 1, cx - radius3 + dash3 - 1, cy - radius3 / 2 - 1, pGrey);
			c.drawLine(EDGE_WIDTH + dash, radius / 2 + EDGE_WIDTH, cx - radius3 + dash3 - 1, cy - radius3 / 2, pLightGrey);
			c.drawLine(EDGE_WIDTH + dash, (radius / 2 + cy) + 1, cx - radius3 + dash3 - 1, (cy + radius3 / 2) + 1, pGrey);
			c.drawLine(EDGE_WIDTH + dash, radius / 2 + cy - 1, cx - radius3 + dash3 - 1, cy + radius3 / 2 - 1, pGrey);
			c.drawLine(EDGE_WIDTH + dash, radius / 2 + cy, cx - radius3 + dash3 - 1, cy + radius3 / 2, pLightGrey);
			c.drawCircle(cx, cy, radius3 + 1, pGrey);
			c.drawCircle(cx, cy, radius3, pLightGrey);
			c.drawCircle(cx, cy, radius3 - 1, pGrey);
			c.drawCircle(cx, cy, radius + 1, pGrey);
			c.drawCircle(cx, cy, radius + 2, pLightGrey);
			c.drawCircle(cx, cy, radius + 3, pWhite);
			// The straight edge is three lines at cx + 1 to cx + 3 in grey, light grey and white.
			c.drawLine(cx + 1, 2, cx + 1, radius * 2 + EDGE_WIDTH + 1, pGrey);
			c.drawLine(cx + 2, 1, cx + 2, radius * 2 + EDGE_WIDTH + 2, pLightGrey);
			c.drawLine(cx + 3, 0, cx + 3, radius * 2 + EDGE_WIDTH + 3, pWhite);
		} else if(gravity == Gravity.LEFT) {
			// Starting at 270 degrees, straight up, and sweeping 180 through the right fills the
			// half facing right.
			c.drawArc(new RectF(cx - radius, EDGE_WIDTH, cx + radius, getHeight() - EDGE_WIDTH), 270, 180, true, pBlack);	// draw main background
			if(target > 0) {
				if(clicked[gravity] == null) initiateClickedImage();
				c.drawBitmap(clicked[gravity][target - 1], 0, 0, pWhite);
			}
			drawIcon(c, actions[0], imageCenterX - imageWidth2, radius - imageCenterY - imageHeight2, pWhite);
			drawIcon(c, actions[1], imageCenterR - imageWidth2, radius - imageHeight2, pWhite);
			drawIcon(c, actions[2], imageCenterX - imageWidth2, radius + imageCenterY - imageHeight2, pWhite);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, (radius / 2 + EDGE_WIDTH) + 1, (cx + radius3 - dash3) + 1, (cy - radius3 / 2) + 1, pGrey);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, radius / 2 + EDGE_WIDTH - 1, cx + radius3 - dash3 + 1, cy - radius3 / 2 - 1, pGrey);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, radius / 2 + EDGE_WIDTH, cx + radius3 - dash3 + 1, cy - radius3 / 2, pLightGrey);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, (radius / 2 + cy) + 1, (cx + radius3 - dash3) + 1, (cy + radius3 / 2) + 1, pGrey);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, radius / 2 + cy - 1, cx + radius3 - dash3 + 1, cy + radius3 / 2 - 1, pGrey);
			c.drawLine(getWidth() - dash - EDGE_WIDTH, radius / 2 + cy, cx + radius3 - dash3 + 1, cy + radius3 / 2, pLightGrey);
			c.drawCircle(cx, cy, radius3 + 1, pGrey);
			c.drawCircle(cx, cy, radius3, pLightGrey);
			c.drawCircle(cx, cy, radius3 - 1, pGrey);
			c.drawCircle(cx, cy, radius + 1, pGrey);
			c.drawCircle(cx, cy, radius + 2, pLightGrey);
			c.drawCircle(cx, cy, radius + 3, pWhite);
			c.drawLine(cx - 1, 2, cx - 1, radius * 2 + EDGE_WIDTH + 1, pGrey);
			c.drawLine(cx - 2, 1, cx - 2, radius * 2 + EDGE_WIDTH + 2, pLightGrey);
			c.drawLine(cx - 3, 0, cx - 3, radius * 2 + EDGE_WIDTH + 3, pWhite);
		} else if(gravity == Gravity.TOP) {
			// Sweeping 0 to 180 covers the lower half; icons run right to left as actions 0, 1 and
			// 2, so target 1 is on the right as deliverClick expects.
			c.drawArc(new RectF(EDGE_WIDTH, cy - radius, getWidth() - EDGE_WIDTH, cy + radius), 0, 180, true, pBlack);	// draw main background
			if(target > 0) {
				if(clicked[gravity] == null) initiateClickedImage();
				c.drawBitmap(clicked[gravity][target - 1], 0, 0, pWhite);
			}
			drawIcon(c, actions[2], radius - imageCenterY - imageWidth2, imageCenterX - imageHeight2, pWhite);
			drawIcon(c, actions[1], radius - imageWidth2, imageCenterR - imageHeight2, pWhite);
			drawIcon(c, actions[0], getWidth() - radius + imageCenterY - imageWidth2, imageCenterX - imageHeight2, pWhite);
			c.drawLine(radius / 2 + EDGE_WIDTH - 1, getHeight() - dash - EDGE_WIDTH, cx - radius3 / 2 - 1, (cy + radius3 - dash3) + 1, pGrey);
			c.drawLine(radius / 2 + EDGE_WIDTH, getHeight() - dash - EDGE_WIDTH, cx - radius3 / 2, (cy + radius3 - dash3) + 1, pGrey);
			c.drawLine(radius / 2 + EDGE_WIDTH + 1, getHeight() - dash - EDGE_WIDTH, cx - radius3 / 2 + 1, (cy + radius3 - dash3) + 1, pLightGrey);
			c.drawLine(cx + radius / 2 - 1, getHeight() - dash - EDGE_WIDTH, cx + radius3 / 2 - 1, (cy + radius3 - dash3) + 1, pGrey);
			c.drawLine(cx + radius / 2, getHeight() - dash - EDGE_WIDTH, cx + radius3 / 2, (cy + radius3 - dash3) + 1, pGrey);
			c.drawLine(cx + radius / 2 + 1, getHeight() - dash - EDGE_WIDTH, cx + radius3 / 2 + 1, (cy + radius3 - dash3) + 1, pLightGrey);
			c.drawCircle(cx, cy, radius3 + 1, pGrey);
			c.drawCircle(cx, cy, radius3, pLightGrey);
			c.drawCircle(cx, cy, radius3 - 1, pGrey);
			c.drawCircle(cx, cy, radius + 1, pGrey);
			c.drawCircle(cx, cy, radius + 2, pLightGrey);
			c.drawCircle(cx, cy, radius + 3, pWhite);
			c.drawLine(2, cy - 1, radius * 2 + EDGE_WIDTH + 1, cy - 1, pGrey);
			c.drawLine(1, cy - 2, radius * 2 + EDGE_WIDTH + 2, cy - 2, pLightGrey);
			c.drawLine(0, cy - 3, radius * 2 + EDGE_WIDTH + 3, cy - 3, pWhite);
		} else if(gravity == Gravity.BOTTOM) {
			// Sweeping 180 to 360 covers the upper half, with the same icon order as TOP.
			c.drawArc(new RectF(EDGE_WIDTH, EDGE_WIDTH, getWidth() - EDGE_WIDTH, cy + radius), 180, 180, true, pBlack);	// draw main background
			if(target > 0) {
				if(clicked[gravity] == null) initiateClickedImage();
				c.drawBitmap(clicked[gravity][target - 1], 0, 0, pWhite);
			}
			drawIcon(c, actions[2], radius - imageCenterY - imageWidth2, radius - imageCenterX - imageHeight2, pWhite);
			drawIcon(c, actions[1], radius - imageWidth2, radius - imageCenterR - imageHeight2, pWhite);
			drawIcon(c, actions[0], getWidth() - radius + imageCenterY - imageWidth2, radius - imageCenterX - imageHeight2, pWhite);
			c.drawLine(radius / 2 + EDGE_WIDTH - 1, dash + EDGE_WIDTH, cx - radius3 / 2 - 1, cy - radius3 + dash3 - 1, pGrey);
			c.drawLine(radius / 2 + EDGE_WIDTH, dash + EDGE_WIDTH, cx - radius3 / 2, cy - radius3 + dash3 - 1, pGrey);
			c.drawLine(radius / 2 + EDGE_WIDTH + 1, dash + EDGE_WIDTH, cx - radius3 / 2 + 1, cy - radius3 + dash3 - 1, pLightGrey);
			c.drawLine(cx + radius / 2 - 1, dash + EDGE_WIDTH, cx + radius3 / 2 - 1, cy - radius3 + dash3 - 1, pGrey);
			c.drawLine(cx + radius / 2, dash + EDGE_WIDTH, cx + radius3 / 2, cy - radius3 + dash3 - 1, pGrey);
			c.drawLine(cx + radius / 2 + 1, dash + EDGE_WIDTH, cx + radius3 / 2 + 1, cy - radius3 + dash3 - 1, pLightGrey);
			c.drawCircle(cx, cy, radius3 + 1, pGrey);
			c.drawCircle(cx, cy, radius3, pLightGrey);
			c.drawCircle(cx, cy, radius3 - 1, pGrey);
			c.drawCircle(cx, cy, radius + 1, pGrey);
			c.drawCircle(cx, cy, radius + 2, pLightGrey);
			c.drawCircle(cx, cy, radius + 3, pWhite);
			c.drawLine(2, cy + 1, radius * 2 + EDGE_WIDTH + 1, cy + 1, pGrey);
			c.drawLine(1, cy + 2, radius * 2 + EDGE_WIDTH + 2, cy + 2, pLightGrey);
			c.drawLine(0, cy + 3, radius * 2 + EDGE_WIDTH + 3, cy + 3, pWhite);
		}
	}

	/**
	 * Skips a null action or icon; x is the left of an iconWidth-wide slot and the bitmap is
	 * centred in it horizontally, while y is its top edge.
	 */
	private void drawIcon(Canvas c, Executable e, float x, float y, Paint p) {
		if(e != null) {
			Bitmap b = e.getIcon();
			if(b != null) {
				c.drawBitmap(b, (global.iconWidth - b.getWidth()) / 2 + x, y, p);
			}
		}
	}

	public void setActionCallback(Runnable callback) {
		actionCallback = callback;
	}

	/**
	 * Starts the slow fade at once with the given interval instead of the default; it proceeds
	 * only while the finger is up and no drag is active, and alpha keeps its current value.
	 */
	public void hideAnimation(int interval) {
		this.interval = interval;
		mContext.invokeLater(fadeOffRunnable, 0);
	}

	void setOnAnimationEnd(Runnable onAnimationEnd) {
		this.onAnimationEnd  = onAnimationEnd;
	}

	/**
	 * Clears the touch phase and the selected sector; with action empty, fadeOffRunnable does not
	 * fade until the next Up.
	 */
	public void reset() {
		action = "";
		target = 0;
	}

	/**
	 * Puts the centre on the docked edge, EDGE_WIDTH in from it: with radius 90, RIGHT gives (93,
	 * 93) at the right of a 96-wide view, LEFT (3, 93), TOP (93, 3) and BOTTOM (93, 93) in a
	 * 96-high view. Cached highlights are not rebuilt here.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		if(gravity == Gravity.RIGHT || gravity == Gravity.LEFT) {
			cx = EDGE_WIDTH + ((gravity == Gravity.RIGHT)? radius : 0);
			cy = EDGE_WIDTH + radius;
		} else {
			cx = EDGE_WIDTH + radius;
			cy = EDGE_WIDTH + ((gravity == Gravity.BOTTOM)? radius : 0);
		}
	}

	/**
	 * Highlight bitmaps per gravity, each holding one full-view image per sector.
	 */
	Bitmap[][] clicked = new Bitmap[81][];
	/**
	 * Paints each sector's highlight as radial lines from just outside the inner circle to the
	 * rim, one every 1/8 degree. The outer sectors cover 30.6 to 90 degrees from the axis and the
	 * middle one from 1/16 to 30 degrees on both sides, matching the 30-degree split in
	 * deliverClick and leaving a 0.6-degree band unfilled at each boundary.
	 */
	private void initiateClickedImage() {
		clicked[gravity] = new Bitmap[3];
		for(int i = 0; i < 3; i++) {
			clicked[gravity][i] = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}
		double degreeStart;
		// Angles are measured from the horizontal axis toward the left; index 0 is above the
		// centre and 2 below.
		if(gravity == Gravity.RIGHT) {					// For region for right side pie control
			Canvas canvas = new Canvas(clicked[gravity][0]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1 / 8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy - y1), (float) (cx - x2), (float) (cy - y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][1]);
			for(degreeStart = 1 / 16.d; degreeStart < 30; degreeStart += 1 / 8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy - y1), (float) (cx - x2), (float) (cy - y2), pSelected);
				canvas.drawLine((float) (cx - x1), (float) (cy + y1), (float) (cx - x2), (float) (cy + y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][2]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1 / 8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy + y1), (float) (cx - x2), (float) (cy + y2), pSelected);
			}
		} else if(gravity == Gravity.LEFT) {			// For region for left side pie control
			Canvas canvas = new Canvas(clicked[gravity][0]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx + x1), (float) (cy - y1), (float) (cx + x2), (float) (cy - y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][1]);
			for(degreeStart = 1/16.d; degreeStart < 30; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx + x1), (float) (cy - y1), (float) (cx + x2), (float) (cy - y2), pSelected);
				canvas.drawLine((float) (cx + x1), (float) (cy + y1), (float) (cx + x2), (float) (cy + y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][2]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double y1 = Math.sin(angle) * radius;
				double x1 = Math.cos(angle) * radius;
				double y2 = Math.sin(angle) * (radius3 + 2);
				double x2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx + x1), (float) (cy + y1), (float) (cx + x2), (float) (cy + y2), pSelected);
			}
		} else if(gravity == Gravity.TOP) {
			Canvas canvas = new Canvas(clicked[gravity][2]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy + y1), (float) (cx - x2), (float) (cy + y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][1]);
			for(degreeStart = 1/16.d; degreeStart < 30; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy + y1), (float) (cx - x2), (float) (cy + y2), pSelected);
				canvas.drawLine((float) (cx + x1), (float) (cy + y1), (float) (cx + x2), (float) (cy + y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][0]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx + x1), (float) (cy + y1), (float) (cx + x2), (float) (cy + y2), pSelected);
			}
		} else if(gravity == Gravity.BOTTOM) {
			Canvas canvas = new Canvas(clicked[gravity][2]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy - y1), (float) (cx - x2), (float) (cy - y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][1]);
			for(degreeStart = 1/16.d; degreeStart < 30; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx - x1), (float) (cy - y1), (float) (cx - x2), (float) (cy - y2), pSelected);
				canvas.drawLine((float) (cx + x1), (float) (cy - y1), (float) (cx + x2), (float) (cy - y2), pSelected);
			}
			canvas = new Canvas(clicked[gravity][0]);
			for(degreeStart = 30.6; degreeStart < 90; degreeStart += 1/8.d) {
				double angle = Math.toRadians(degreeStart);
				double x1 = Math.sin(angle) * radius;
				double y1 = Math.cos(angle) * radius;
				double x2 = Math.sin(angle) * (radius3 + 2);
				double y2 = Math.cos(angle) * (radius3 + 2);
				canvas.drawLine((float) (cx + x1), (float) (cy - y1), (float) (cx + x2), (float) (cy - y2), pSelected);
			}
		}
	}

	/**
	 * Returns the snapshot for a Gravity constant, or null for one that was not rendered.
	 */
	public FirstImageView getFirstImageView(int gravity) {
		return firstImages[gravity];
	}

	/**
	 * Renders the control for RIGHT, LEFT, TOP and BOTTOM into fixed-size bitmaps with
	 * defaultActions and no highlight, reusing setGravity to place the centre for each edge. The
	 * drawing mirrors onDraw but uses DEFAULT_WIDTH and DEFAULT_HEIGHT in place of the view size,
	 * which is not known yet. The original gravity is restored at the end so later geometry is
	 * unchanged.
	 */
	private void initiateFirstImages() {
		int tempGravity = gravity;
		setGravity(Gravity.RIGHT);
		Bitmap image = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);

		canvas.drawArc(new RectF(EDGE_WIDTH, EDGE_WIDTH, DEFAULT_HEIGHT - EDGE_WIDTH, DEFAULT_HEIGHT - EDGE_WIDTH), 90, 180, true, pBlack);	// draw main background
		drawIcon(canvas, defaultActions[0], radius - imageCenterX - imageWidth2, radius - imageCenterY - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[1], radius - imageCenterR - imageWidth2, radius - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[2], radius - imageCenterX - imageWidth2, radius + imageCenterY - imageHeight2, pWhite);

		canvas.drawLine(EDGE_WIDTH + dash, (radius / 2 + EDGE_WIDTH) + 1, cx - radius3 + dash3 - 1, (cy - radius3 / 2) + 1, pGrey);
		canvas.drawLine(EDGE_WIDTH + dash, radius / 2 + EDGE_WIDTH - 1, cx - radius3 + dash3 - 1, cy - radius3 / 2 - 1, pGrey);
		canvas.drawLine(EDGE_WIDTH + dash, radius / 2 + EDGE_WIDTH, cx - radius3 + dash3 - 1, cy - radius3 / 2, pLightGrey);
		canvas.drawLine(EDGE_WIDTH + dash, (radius / 2 + cy) + 1, cx - radius3 + dash3 - 1, (cy + radius3 / 2) + 1, pGrey);
		canvas.drawLine(EDGE_WIDTH + dash, radius / 2 + cy - 1, cx - radius3 + dash3 - 1, cy + radius3 / 2 - 1, pGrey);
		canvas.drawLine(EDGE_WIDTH + dash, radius / 2 + cy, cx - radius3 + dash3 - 1, cy + radius3 / 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 + 1, pGrey);
		canvas.drawCircle(cx, cy, radius3, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 - 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius + 3, pWhite);
		canvas.drawLine(cx + 1, 2, cx + 1, radius * 2 + EDGE_WIDTH + 1, pGrey);
		canvas.drawLine(cx + 2, 1, cx + 2, radius * 2 + EDGE_WIDTH + 2, pLightGrey);
		canvas.drawLine(cx + 3, 0, cx + 3, radius * 2 + EDGE_WIDTH + 3, pWhite);
		// firstImages is indexed by the gravity just set, so each snapshot lands under its own
		// edge.
		firstImages[gravity] = new FirstImageView(mContext, image);
		setGravity(Gravity.LEFT);
		image = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(image);

		canvas.drawArc(new RectF(cx - radius, EDGE_WIDTH, cx + radius, DEFAULT_HEIGHT - EDGE_WIDTH), 270, 180, true, pBlack);	// draw main background
		drawIcon(canvas, defaultActions[0], imageCenterX - imageWidth2, radius - imageCenterY - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[1], imageCenterR - imageWidth2, radius - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[2], imageCenterX - imageWidth2, radius + imageCenterY - imageHeight2, pWhite);

		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, (radius / 2 + EDGE_WIDTH) + 1, cx + radius3 - dash3 + 1, (cy - radius3 / 2) + 1, pGrey);
		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, radius / 2 + EDGE_WIDTH - 1, cx + radius3 - dash3 + 1, cy - radius3 / 2 - 1, pGrey);
		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, radius / 2 + EDGE_WIDTH, cx + radius3 - dash3 + 1, cy - radius3 / 2, pLightGrey);
		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, (radius / 2 + cy) + 1, cx + radius3 - dash3 + 1, (cy + radius3 / 2) + 1, pGrey);
		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, radius / 2 + cy - 1, cx + radius3 - dash3 + 1, cy + radius3 / 2 - 1, pGrey);
		canvas.drawLine(DEFAULT_WIDTH - dash - EDGE_WIDTH, radius / 2 + cy, cx + radius3 - dash3 + 1, cy + radius3 / 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 + 1, pGrey);
		canvas.drawCircle(cx, cy, radius3, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 - 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius + 3, pWhite);
		canvas.drawLine(cx - 1, 2, cx - 1, radius * 2 + EDGE_WIDTH + 1, pGrey);
		canvas.drawLine(cx - 2, 1, cx - 2, radius * 2 + EDGE_WIDTH + 2, pLightGrey);
		canvas.drawLine(cx - 3, 0, cx - 3, radius * 2 + EDGE_WIDTH + 3, pWhite);
		firstImages[gravity] = new FirstImageView(mContext, image);
		setGravity(Gravity.TOP);
		// TOP and BOTTOM images swap the dimensions so the half disc lies along the edge.
		image = Bitmap.createBitmap(DEFAULT_HEIGHT, DEFAULT_WIDTH, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(image);

		canvas.drawArc(new RectF(EDGE_WIDTH, cy - radius, DEFAULT_HEIGHT - EDGE_WIDTH, cy + radius), 0, 180, true, pBlack);	// draw main background
		drawIcon(canvas, defaultActions[2], radius - imageCenterY - imageWidth2, imageCenterX - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[1], radius - imageWidth2, imageCenterR - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[0], radius + imageCenterY - imageWidth2, imageCenterX - imageHeight2, pWhite);

		canvas.drawLine(radius / 2 + EDGE_WIDTH - 1, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx - radius3 / 2 - 1, (cy + radius3 - dash3) + 1, pGrey);
		canvas.drawLine(radius / 2 + EDGE_WIDTH, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx - radius3 / 2, (cy + radius3 - dash3) + 1, pGrey);
		canvas.drawLine(radius / 2 + EDGE_WIDTH + 1, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx - radius3 / 2 + 1, (cy + radius3 - dash3) + 1, pLightGrey);
		canvas.drawLine(cx + radius / 2 - 1, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx + radius3 / 2 - 1, (cy + radius3 - dash3) + 1, pGrey);
		canvas.drawLine(cx + radius / 2, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx + radius3 / 2, (cy + radius3 - dash3) + 1, pGrey);
		canvas.drawLine(cx + radius / 2 + 1, DEFAULT_WIDTH - dash - EDGE_WIDTH, cx + radius3 / 2 + 1, (cy + radius3 - dash3) + 1, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 + 1, pGrey);
		canvas.drawCircle(cx, cy, radius3, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 - 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius + 3, pWhite);
		canvas.drawLine(2, cy - 1, radius * 2 + EDGE_WIDTH + 1, cy - 1, pGrey);
		canvas.drawLine(1, cy - 2, radius * 2 + EDGE_WIDTH + 2, cy - 2, pLightGrey);
		canvas.drawLine(0, cy - 3, radius * 2 + EDGE_WIDTH + 3, cy - 3, pWhite);
		firstImages[gravity] = new FirstImageView(mContext, image);
		setGravity(Gravity.BOTTOM);
		image = Bitmap.createBitmap(DEFAULT_HEIGHT, DEFAULT_WIDTH, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(image);

		canvas.drawArc(new RectF(EDGE_WIDTH, EDGE_WIDTH, DEFAULT_HEIGHT - EDGE_WIDTH, cy + radius), 180, 180, true, pBlack);	// draw main background
		drawIcon(canvas, defaultActions[2], radius - imageCenterY - imageWidth2, radius - imageCenterX - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[1], radius - imageWidth2, radius - imageCenterR - imageHeight2, pWhite);
		drawIcon(canvas, defaultActions[0], radius + imageCenterY - imageWidth2, radius - imageCenterX - imageHeight2, pWhite);

		canvas.drawLine(radius / 2 + EDGE_WIDTH - 1, dash + EDGE_WIDTH, cx - radius3 / 2 - 1, cy - radius3 + dash3 - 1, pGrey);
		canvas.drawLine(radius / 2 + EDGE_WIDTH, dash + EDGE_WIDTH, cx - radius3 / 2, cy - radius3 + dash3 - 1, pGrey);
		canvas.drawLine(radius / 2 + EDGE_WIDTH + 1, dash + EDGE_WIDTH, cx - radius3 / 2 + 1, cy - radius3 + dash3 - 1, pLightGrey);
		canvas.drawLine(cx + radius / 2 - 1, dash + EDGE_WIDTH, cx + radius3 / 2 - 1, cy - radius3 + dash3 - 1, pGrey);
		canvas.drawLine(cx + radius / 2, dash + EDGE_WIDTH, cx + radius3 / 2, cy - radius3 + dash3 - 1, pGrey);
		canvas.drawLine(cx + radius / 2 + 1, dash + EDGE_WIDTH, cx + radius3 / 2 + 1, cy - radius3 + dash3 - 1, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 + 1, pGrey);
		canvas.drawCircle(cx, cy, radius3, pLightGrey);
		canvas.drawCircle(cx, cy, radius3 - 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 1, pGrey);
		canvas.drawCircle(cx, cy, radius + 2, pLightGrey);
		canvas.drawCircle(cx, cy, radius + 3, pWhite);
		canvas.drawLine(2, cy + 1, radius * 2 + EDGE_WIDTH + 1, cy + 1, pGrey);
		canvas.drawLine(1, cy + 2, radius * 2 + EDGE_WIDTH + 2, cy + 2, pLightGrey);
		canvas.drawLine(0, cy + 3, radius * 2 + EDGE_WIDTH + 3, cy + 3, pWhite);
		firstImages[gravity] = new FirstImageView(mContext, image);
		setGravity(tempGravity);								// roll back to previous gravity
	}

	/**
	 * Removes the view first if it is already attached, since WindowManager refuses to add the
	 * same view twice; synchronized with removeFromWindow so isAdded matches the real state.
	 */
	@Override
	public synchronized void addToWindow(WindowManager.LayoutParams lp) {
		if(isAdded) removeFromWindow();
		wm.addView(this, lp);
		isAdded = true;
	}

	/**
	 * Detaches synchronously and clears the touch phase and selection, so a re-added control
	 * starts without a stale highlight.
	 */
	@Override
	public synchronized void removeFromWindow() {
		if(isAdded) {
			wm.removeViewImmediate(this);
			isAdded = false;
			reset();
		}
	}

	/**
	 * Replacing a group affects onDraw and deliverClick at once, but not the FirstImageView
	 * snapshots built in the constructor.
	 */
	public void setDefaultActions(Executable[] actions) {
		defaultActions = actions;
	}

	public void setPriorityActions(Executable[] actions) { priorityActions = actions; }

	/**
	 * Static picture of the control that can be added to the window manager on its own, drawn with
	 * the outer pBlack paint so it follows the fade alpha, and measured to its bitmap size. It
	 * keeps its own isAdded flag, separate from the outer view's.
	 */
	protected class FirstImageView extends View implements ControllableView {
		Bitmap image;
		private boolean isAdded = false;
		Paint paint;
		public FirstImageView(Context context, Bitmap image) {
			super(context);
			this.image = image;
			paint = pBlack;
		}

		@Override
		public synchronized void addToWindow(WindowManager.LayoutParams lp) {
			if(isAdded) removeFromWindow();
			wm.addView(this, lp);
			isAdded = true;
		}

		@Override
		public synchronized void removeFromWindow() {
			if(isAdded) {
				wm.removeViewImmediate(this);
				isAdded = false;
			}
		}

		@Override
		public void onDraw(Canvas c) {
			c.drawBitmap(image, 0, 0, paint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(image.getWidth(), image.getHeight());
		}
	}
}
