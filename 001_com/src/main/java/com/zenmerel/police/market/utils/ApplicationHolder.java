/*
 * Keeps the process Application in a static field, either set through setApplication or found
 * lazily by reflection on ActivityThread and then cached.
 */
package com.zenmerel.police.market.utils;

import android.app.Application;
import android.support.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public final class ApplicationHolder {
    private static Application application;

    public static void setApplication(@NonNull final Application app) {
        application = app;
    }

    public static Application getApplication() {
        // A cached value is returned before any reflection is tried.
        if (application != null) return application;
        Application app = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object appObj = activityThread.getMethod("getApplication").invoke(thread);
            if (appObj == null) {
                // This NullPointerException is not one of the caught types, so it reaches the
                // caller directly; reflection errors are printed and end in the same exception
                // below.
                throw new NullPointerException("u should init first");
            }
            app = (Application) appObj;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (app != null) {
            // Caching the result lets later calls skip reflection.
            application = app;
            return application;
        }
        throw new NullPointerException("u should init first");
    }
}
