/*
 * Captures screen metrics once, on the first getInstance call, from the context passed then:
 * orientation, density, pixel size and home-icon size, plus edge, status-bar and radius limits
 * derived from them. All values are final and reflect the configuration at creation; the two
 * getters swap width and height for the other orientation.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public  class Global {
    private static Global instance;
	Context mContext;
    public final int orientation ;
    public final float density ;
    public final int widthPixels ;
    public final int heightPixels ;
    public final int iconWidth;
    public final int iconHeight;
    public final int statusBarHeight2;
    public final int edgeWidth;
    public final int minRadius;
    public final int maxRadius;

    private Global(Context context)
    {
		mContext = context;
        orientation=context.getResources().getConfiguration().orientation;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density=dm.density;
        widthPixels= dm.widthPixels;
        heightPixels=dm.heightPixels;
        Bitmap bHome = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_sysbar_home);
        iconWidth=bHome.getWidth();
        iconHeight=bHome.getHeight();

        statusBarHeight2 = (int) (20 * density);
        edgeWidth = (int) (3 * density);
        // Icon 48x48 at density 2: 48*4/3 = 64 pixels, divided by 2 gives 32, so both radius
        // limits are in density-independent units.
        minRadius = (int) ((Math.max(iconWidth, iconHeight) * 4 / 3) / density);
        // E.g. 1080x1920 at density 3: edgeWidth 9, statusBarHeight2 60, 540-9-60 = 471, divided
        // by 3 gives 157.
        maxRadius = (int) ((Math.min(widthPixels, heightPixels) / 2 - edgeWidth - statusBarHeight2) / density);
    }

    public static Global getInstance(Context context){
        if (instance == null) {
            synchronized (Global.class) {
                if (instance == null) {
                    instance = new Global(context);
                }
            }
        }
        return instance;
    }

    public int getHeightPixels(int orient){
        return orient!=orientation?widthPixels:heightPixels;
    }
    public int getWidthPixels(int orient){
        return orient==orientation?widthPixels:heightPixels;
    }

}
