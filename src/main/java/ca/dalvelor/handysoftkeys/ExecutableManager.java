/*
 * Builds and holds, as one shared instance, the actions the soft-key bar can run: three virtual
 * keys (Home, Back, Recent) that broadcast intents to the accessibility service, and each launcher
 * activity the package manager reports, wrapped with a 90-pixel icon. The first getInstance call
 * with a service creates the instance and runs initiate, which fills virtualKeys, appList and apps
 * in that order. Callers then set the Default, Priority and Regular key arrays and read them back
 * through getExecutables, which resolves each key through getExecutable.
 */
package ca.dalvelor.handysoftkeys;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExecutableManager {
    /**
     * Created once by getInstance(NavBarService); the no-argument getInstance returns null until
     * then.
     */
    private static ExecutableManager instance;
    private static final String TAG = "ExecutableManager";
    public static final String HOME = "Home Key";
    public static final String RECENT = "Recent Apps";
    public static final String BACK = "Back Key";
    private NavBarService context;
    /**
     * Keyed by the HOME, BACK and RECENT constants; getExecutable checks this map before apps.
     */
    Map<String, Executable> virtualKeys = new HashMap<String, Executable>();
    /**
     * Launcher activities keyed by "package/activity", e.g. package com.example with activity
     * com.example.Main gives "com.example/com.example.Main".
     */
    Map<String, Executable> apps = new HashMap<String, Executable>();
    /**
     * All executables in insertion order: the virtual keys first, in HashMap iteration order, then
     * launcher apps in the order the package manager returned them.
     */
    List<Executable> appList = new LinkedList<Executable>();
    Map<String, Executable> shortCuts = new HashMap<String, Executable>();
    /**
     * Side length in pixels that getScaledIcon scales app icons to.
     */
    private int iconSize=90;
    /**
     * Key lists per ExecutableGroup, set by the setters below; one left null makes getExecutables
     * return null for that group.
     */
    String[] defaultExecutables, priorityExecutables, regularExecutables;
    private ExecutableManager(NavBarService context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation: only the first call's service is kept and initiate runs once;
     * later calls ignore their argument.
     */
    public static ExecutableManager getInstance(NavBarService context) {
        if (instance == null) {
            synchronized (ExecutableManager.class) {
                if (instance == null) {
                    instance = new ExecutableManager(context);
                    instance.initiate();
                }
            }
        }
        return instance;
    }

    public static ExecutableManager getInstance() {
        return instance;
    }

    /**
     * inject virtual keys into appList
     */
    private void initiate() {

        int APILevel = Build.VERSION.SDK_INT;
        // Lollipop and later use the _5 icon variants. The run body sends its broadcast only when
        // the service reports accessibility enabled; otherwise pressing the key does nothing.
        virtualKeys.put(HOME, new ExecutableAdapter(HOME, HOME, BitmapFactory.decodeResource(context.getResources(),(APILevel >= Build.VERSION_CODES.LOLLIPOP)?R.drawable.ic_sysbar_home_5:R.drawable.ic_sysbar_home), Executable.Type.VIRTUAL_KEYS) {

            @Override
            public void run() {
                if(context.accessibilityEnabled())
                    context.sendBroadcast(new Intent(NavKeyAccessibilityService.ACCESSIBILITY_KEY_HOME));
            }
        });
        virtualKeys.put(BACK, new ExecutableAdapter(BACK, BACK, BitmapFactory.decodeResource(context.getResources(),(APILevel >= Build.VERSION_CODES.LOLLIPOP)?R.drawable.ic_sysbar_back_5:R.drawable.ic_sysbar_back), Executable.Type.VIRTUAL_KEYS) {
            @Override
            public void run() {
                if(context.accessibilityEnabled())
                    context.sendBroadcast(new Intent(NavKeyAccessibilityService.ACCESSIBILITY_KEY_BACK));
            }
        });

        virtualKeys.put(RECENT, new ExecutableAdapter(RECENT, RECENT, BitmapFactory.decodeResource(context.getResources(),(APILevel >= Build.VERSION_CODES.LOLLIPOP)?R.drawable.ic_sysbar_recent_5:R.drawable.ic_sysbar_recent), Executable.Type.VIRTUAL_KEYS) {
            @Override
            public void run() {
                if(context.accessibilityEnabled())
                    context.sendBroadcast(new Intent(NavKeyAccessibilityService.ACCESSIBILITY_KEY_RECENTS));
            }
        });
        // Virtual keys are added to appList before any app, so they come first in it.
        for (Executable e : virtualKeys.values()) {
            appList.add(e);
        }
        // getAllApps must run first, because getShortcutApps only replaces entries already present
        // in apps.
        getAllApps();
        getShortcutApps();
    }

    private void resumeAppSwitches() {
        try {
            Class<?> ActivityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Class<?> IActivityManager = Class.forName("android.app.IActivityManager");
            Object am = ActivityManagerNative.getMethod("getDefault").invoke(ActivityManagerNative);
            am = IActivityManager.cast(am);
            Method resume = am.getClass().getMethod("resumeAppSwitches");
            resume.invoke(am);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in virtualKeys, then apps, and falls back to the Home key, so an unknown or removed
     * component key yields Home instead of null once initiate has run.
     */
    public Executable getExecutable(String key) {
        Executable ret = virtualKeys.get(key);
        if (ret == null)
            ret = apps.get(key);

        if (ret == null)
            ret = virtualKeys.get(HOME);

        return ret;
    }

    private void getAllApps() {
        // Matches the activities a launcher shows: ACTION_MAIN with CATEGORY_LAUNCHER.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : installedApps) {
            String component = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            String label = resolveInfo.loadLabel(context.getPackageManager()).toString();
            // The description is the label followed by the component in parentheses, e.g.
            // "Mail(com.example/com.example.Main)".
            App app = new App(label, label + "(" + component + ")", getScaledIcon(resolveInfo, iconSize), Executable.Type.INSTALLED_APPS, component, context);
            // A repeated component overwrites its apps entry, while appList keeps both objects.
            apps.put(component, app);
            appList.add(app);
            Log.d(TAG, component + "|" + label);
        }
    }

    /**
     * Queries activities that handle ACTION_CREATE_SHORTCUT and, when apps already holds an entry
     * under that activity's package name, replaces it with an App built from the shortcut
     * activity; appList is left unchanged.
     */
    public void getShortcutApps() {
        Intent shortcutsIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        List<ResolveInfo> shortcutApps = context.getPackageManager().queryIntentActivities(shortcutsIntent, 0);
        for (ResolveInfo resolveInfo : shortcutApps) {

            String component = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            String label = resolveInfo.loadLabel(context.getPackageManager()).toString();
            if (apps.get(resolveInfo.activityInfo.packageName) != null) {
                apps.put(resolveInfo.activityInfo.packageName, new App(label, label + "(" + component + ")", getScaledIcon(resolveInfo, iconSize), Executable.Type.INSTALLED_APPS, component, context));
                Log.d(TAG + "shortcuts", component + "|" + label);
            }
        }
    }

    /**
     * Returns null when there is no icon. A BitmapDrawable that is already iconSizePx square is
     * returned as is; any other drawable is cast to BitmapDrawable and scaled, and if that throws,
     * for example with a ClassCastException, a StateListDrawable's current state is tried instead.
     * If all attempts fail, null is returned.
     */
    private Bitmap getScaledIcon(ResolveInfo resolveInfo, int iconSizePx) {
        Drawable d = resolveInfo.loadIcon(context.getPackageManager());
        Bitmap ret = null;
        if (d == null)
            return ret;

        if (d instanceof BitmapDrawable && d.getIntrinsicHeight() == iconSizePx && d.getIntrinsicWidth() == iconSizePx) {
            ret = ((BitmapDrawable) d).getBitmap();
        } else {
            try {
                ret = Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), iconSizePx, iconSizePx, true);
            } catch (Exception e) {
                if (d instanceof StateListDrawable) {
                    try {
                        StateListDrawable sd = (StateListDrawable) d;
                        ret = Bitmap.createScaledBitmap(((BitmapDrawable) sd.getCurrent()).getBitmap(), iconSizePx, iconSizePx, true);
                    } catch (Throwable e1) {
                        Log.e(TAG, e1.toString());
                    }
                }
            }
        }

        return ret;

    }

    public enum ExecutableGroup {
        Default, Priority, Regular,
    }

    /**
     * Default is used for any group that is neither Priority nor Regular. Returns null when that
     * group's keys were never set; otherwise an array of the same length with one executable per
     * key, resolved by getExecutable.
     */
    public Executable[] getExecutables(ExecutableGroup group) {
        String[] keys = defaultExecutables;
        if (group.equals(ExecutableGroup.Priority)) {
            keys = priorityExecutables;
        } else if (group.equals(ExecutableGroup.Regular)) {
            keys = regularExecutables;
        }

        Executable[] ret = null;
        if (keys != null) {
            ret = new Executable[keys.length];
            for (int i = 0; i < keys.length; i++) {
                ret[i] = getExecutable(keys[i]);
            }
        }
        return ret;
    }

    public void setDefaultExecutables(String[] defaultExecutables) {
        this.defaultExecutables = defaultExecutables;
    }

    public void setPriorityExecutables(String[] priorityExecutables) {
        this.priorityExecutables = priorityExecutables;
    }

    public void setRegularExecutables(String[] regularExecutables) {
        this.regularExecutables = regularExecutables;
    }
}
