/*
 * Turns resource names into ids and reads strings and drawables through the app context. It also
 * keeps the real screen size of one activity for the width and height getters, which can read it
 * only after displayMetrics has run.
 */
package cn.m4399.operate.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/** Resource ids looked up by name in the app package. */
public final class Res {
    private static DisplayMetrics metrics;

    private static int find(String name, String type) {
        Context c = AlContext.appContext();
        // getIdentifier returns 0 when no resource of that name and type exists.
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int string(String name) {
        return find(name, "string");
    }

    public static int layout(String name) {
        return find(name, "layout");
    }

    public static int id(String name) {
        return find(name, "id");
    }

    public static int dimen(String name) {
        return find(name, "dimen");
    }

    public static int color(String name) {
        return find(name, "color");
    }

    public static int drawable(String name) {
        return find(name, "drawable");
    }

    public static String getString(int id) {
        return AlContext.appContext().getString(id);
    }

    public static Drawable getDrawable(int id) {
        return AlContext.appContext().getDrawable(id);
    }

    /** Keeps the real display size of the activity for the screen getters. */
    public static void displayMetrics(Activity activity) {
        DisplayMetrics m = new DisplayMetrics();
        // getRealMetrics counts the full display, system bars included.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        metrics = m;
    }

    public static int screenWidth() {
        // Null until displayMetrics has been called once.
        return metrics.widthPixels;
    }

    public static int screenHeight() {
        return metrics.heightPixels;
    }
}
