/*
 * Tracks the app's activities through one process-wide ActivityLifecycleCallbacks registered on
 * the Application. It uses those events to overlay an authentication watermark, save and restore
 * soft keyboard modes, report foreground and background switches, and notify per-activity destroy
 * listeners. init or getApplication must run first so the callbacks are registered; getApplication
 * falls back to reading the Application from ActivityThread by reflection. All state is static and
 * shared: the watermark map, the activity list ordered by most recent use, and the listener maps
 * live for the life of the process. Small helpers for screen size, sp conversion, package version
 * codes and main-thread delays sit alongside.
 */
package com.zenmerel.police.auth.sdk;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenmerel.police.auth.sdk.mark.AuthMarkManager;
import com.zenmerel.police.auth.sdk.mark.AuthMarkView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class AppUtils {

    /**
     * Keyed by activity so that onActivityDestroyed can release each watermark view. Entries are
     * added only when a watermark is actually inserted.
     */
    static Map<Object, AuthMarkView> markViews = new HashMap<>();
    @SuppressLint("ResourceType")
    @IdRes
    static int markViewId = 109902;

    public interface OnAppStatusChangedListener {
        void onForeground();

        void onBackground();
    }

    /**
     * startedCount counts starts that are not configuration changes. When a stop brings it to zero
     * or below, the app is treated as backgrounded, and the next resume flips it back to
     * foreground.
     */
    static class AppActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Ordered from the oldest to the most recently created, started or resumed activity, so
         * the last element is the most recent.
         */
        LinkedList<Activity> activities = new LinkedList<>();
        final Map<Object, OnAppStatusChangedListener> statusListeners = new HashMap<>();
        final Map<Activity, Set<OnActivityDestroyedListener>> destroyedListeners = new HashMap<>();

        private int startedCount = 0;
        private int changingConfigCount = 0;
        private boolean background = false;

        /**
         * Returns true only when a watermark was added. It wraps the watermark in a transparent
         * full-size FrameLayout appended as the last child of the content view, so it draws above
         * the activity's own layout.
         */
        private boolean showAuthMark(Activity mActivity) {
            ViewGroup rootView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView == null) {
                AuthLog.e("showAuthMarkView err:rootView is null.");
                return false;
            }
            boolean showMark = false;
            if (rootView.findViewById(markViewId) == null) {//一个Activity只添加一次水印
                AuthMarkView markView = AuthMarkManager.getView(mActivity);
                markView.setId(markViewId);
                markViews.put(mActivity, markView);
                FrameLayout frameLayout = new FrameLayout(mActivity);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                frameLayout.setBackgroundColor(Color.TRANSPARENT);
                frameLayout.addView(markView);
                rootView.addView(frameLayout);
                showMark = true;
            }
            return showMark;
        }
        /*键盘的适配*/
        private void handleSoftInput(final Activity activity, boolean isSave) {
            if (isSave) {
                int softInputMode = activity.getWindow().getAttributes().softInputMode;
                activity.getWindow().getDecorView().setTag(-123, softInputMode);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } else {
                @SuppressLint("WrongConstant")
                final Object tag = activity.getWindow().getDecorView().getTag(-123);
                if (!(tag instanceof Integer)) return;
                AppUtils.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().setSoftInputMode((Integer) tag);
                    }
                }, 100);
            }
        }

        /**
         * Calls onForeground or onBackground on each registered listener, in map iteration order.
         */
        private void dispatchAppStatus(final boolean isForeground) {
            if (statusListeners.isEmpty()) return;
            for (OnAppStatusChangedListener statusListener : statusListeners.values()) {
                if (statusListener == null) return;
                if (isForeground) {
                    statusListener.onForeground();
                } else {
                    statusListener.onBackground();
                }
            }
        }

        /**
         * Appends a new activity, or moves a known one to the end unless it is already last, so
         * the list never holds duplicates.
         */
        private void trackActivity(final Activity activity) {
            if (!activities.contains(activity)) {
                activities.addLast(activity);
            } else {
                if (!activities.getLast().equals(activity)) {
                    activities.remove(activity);
                    activities.addLast(activity);
                }
            }
        }

        /**
         * Matches the key by identity, runs every listener registered for that activity, then
         * removes the entry through the iterator so the map is not changed outside the iteration.
         */
        private void notifyActivityDestroyed(Activity activity) {
            Iterator<Map.Entry<Activity, Set<OnActivityDestroyedListener>>>
                    iterator = destroyedListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Activity, Set<OnActivityDestroyedListener>> next = iterator.next();
                if (next.getKey() == activity) {
                    Set<OnActivityDestroyedListener> value = next.getValue();
                    for (OnActivityDestroyedListener onActivityDestroyedListener : value) {
                        onActivityDestroyedListener.onActivityDestroyed(activity);
                    }
                    iterator.remove();
                }
            }
        }

        /**
         * Re-enables animators if the duration scale was zero, then records the activity as most
         * recent.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AuthLog.e("IInstallStatusObserver1 onActivityCreated = " + activity.getClass().getCanonicalName());

            enableAnimators();
            trackActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // While the app is backgrounded a start does not reorder the list; the activity is
            // moved on resume instead.
            if (!background) {
                trackActivity(activity);
            }
            // A negative count means a configuration-change stop was recorded, and the matching
            // start cancels it instead of counting as a new start. Example: when one activity
            // rotates, its stop takes changingConfigCount to -1 and leaves startedCount at 1, and
            // the new instance's start brings the count back to 0.
            if (changingConfigCount < 0) {
                ++changingConfigCount;
            } else {
                ++startedCount;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            trackActivity(activity);
            // The watermark is attempted on every resume while it is enabled. The id check in
            // showAuthMark makes repeat attempts add nothing.
            if (AuthMarkManager.isShowAuthMark()) {
                boolean result = showAuthMark(activity);
                AuthLog.e(result ? "初始化水印成功" : "水印已存在");
            }
            if (background) {
                background = false;
                dispatchAppStatus(true);
            }
            handleSoftInput(activity, false);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Stops caused by configuration changes are counted separately, so a rotation is not
            // reported as going to the background.
            if (activity.isChangingConfigurations()) {
                --changingConfigCount;
            } else {
                --startedCount;
                if (startedCount <= 0) {
                    background = true;
                    dispatchAppStatus(false);
                }
            }
            // The soft input mode is saved on every stop, including configuration changes.
            handleSoftInput(activity, true);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Releases the activity's watermark view and drops it from the static map, so the map
            // holds no entry for the destroyed activity.
            if (AuthMarkManager.isShowAuthMark()) {
                AuthMarkView markView = markViews.get(activity);
                if (markView != null) {
                    markView.release();
                    markViews.remove(activity);
                }
            }
            activities.remove(activity);
            notifyActivityDestroyed(activity);
        }
    }

    /**
     * OnActivityDestroyedListener: 钩出当前 Activity,
     * 传递的一定要是一个 Activity.
     */
    public interface OnActivityDestroyedListener {
        void onActivityDestroyed(Activity activity);
    }

    @SuppressLint("StaticFieldLeak")
    private static Application application;
    private static final AppActivityCallbacks lifecycleCallbacks = new AppActivityCallbacks();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 确保最新的 android.app.Application
     */
    public static void init(@NonNull final Application app) {
        // The first call registers the callbacks. A later call with the same Application class
        // does nothing; a call with a different class moves the registration to the new
        // Application and clears the tracked activity list.
        if (application == null) {
            application = app;
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else if (app.getClass() != application.getClass()) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks.activities.clear();
            application = app;
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 保证有 Application. <p>
     * 需要手动配置 {@link Application}.
     */
    public static Application getApplication() {
        if (application != null) return application;
        // Without a prior init, this reads ActivityThread's current Application by reflection and
        // registers it. The lookup throws NullPointerException when no Application is available.
        Application app = getApplicationByReflection();
        init(app);
        return app;
    }

    /**
     * 注册应用前后台切换监听，同一个key只保留最后注册的监听
     */
    public static void addOnAppStatusChangedListener(final Object key, final OnAppStatusChangedListener listener) {
        // This is a HashMap put, so a second listener under the same key replaces the first.
        lifecycleCallbacks.statusListeners.put(key, listener);
    }

    /**
     * 注册Activity销毁监听，Activity销毁时回调后移除
     */
    public static void addOnActivityDestroyedListener(final Activity activity, final OnActivityDestroyedListener listener) {
        // Listeners are held per activity in a HashSet, so adding the same listener twice has no
        // extra effect. The set is discarded once it fires on destroy.
        Set<OnActivityDestroyedListener> listeners = lifecycleCallbacks.destroyedListeners.get(activity);
        if (listeners == null) {
            listeners = new HashSet<>();
            lifecycleCallbacks.destroyedListeners.put(activity, listeners);
        }
        listeners.add(listener);
    }

    public static void runDelayed(final Runnable runnable,long delayed) {
        // Posts to a Handler on the main Looper, so the runnable runs on the UI thread whichever
        // thread calls this.
        mainHandler.postDelayed(runnable,delayed);
    }


    private static Application getApplicationByReflection() {
        Class<?> atClass;
        try {
            // Each caught reflection failure is printed and then falls through to the
            // NullPointerException at the end, so it surfaces as that exception too.
            atClass = Class.forName("android.app.ActivityThread");
            Object thread = atClass.getMethod("currentActivityThread").invoke(null);
            Object app = atClass.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("需要在Application初始化SDK.");
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 15 sp at a
        // scaledDensity of 1.5 gives 22.5 + 0.5 = 23.0, so 23 px.
        return (int) (spValue * fontScale + 0.5f);
    }


    /**
     * Returns 0 when the package lookup throws, for example when the package is not installed.
     * From API 28 it uses the full long version code; earlier releases use the int versionCode.
     */
    public static long getVersionCode(String packageName) {
        long versionCode = 0l;
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (packageInfo.getLongVersionCode());
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static int compareLongs(long x, long y) {
        // Returns -1, 0 or 1, the same ordering as Long.compare.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }



    /**
     * Enable animators
     */
    private static void enableAnimators() {
        // From API 26 the public check answers directly. Below that, or when animators are off,
        // the private duration scale is read by reflection and changed from 0 to 1, which
        // re-enables animators for this process.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        try {
            Field sDurationScaleField =
                    ValueAnimator.class.getDeclaredField("sDurationScale");
            sDurationScaleField.setAccessible(true);
            float sDurationScale = (Float) sDurationScaleField.get(null);
            if (sDurationScale == 0f) {
                sDurationScaleField.set(null, 1f);
                AuthLog.i("setAnimatorsEnabled: Animators are enabled now!");
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AuthLog.e("setAnimatorsEnabled", e.getMessage());
        }
    }
}
