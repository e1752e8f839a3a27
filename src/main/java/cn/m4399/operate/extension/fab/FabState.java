/*
 * Keeps ball flags in static fields so every activity's ball sees the same values; the menu flag
 * lives only in memory and resets with the process, while the docked flag goes through
 * SdkPreference and survives restarts.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;

import cn.m4399.operate.support.persist.SdkPreference;

/**
 * Ball state shared by all activities: the menu flag in memory, the "docked once" flag persisted.
 */
final class FabState {
    private static final String KEY_DOCKED = "fab_docked";
    private static boolean menuShown;

    static boolean isMenuShown() {
        return menuShown;
    }

    static void setMenuShown(boolean shown) {
        menuShown = shown;
    }

    /** The drag-to-edge guide is needed only until the user has docked the ball once. */
    static boolean isGuideShown() {
        // Reads false until markDocked has stored true; nothing in this class clears it again.
        return SdkPreference.get(KEY_DOCKED, false);
    }

    static void markDocked(Context context) {
        SdkPreference.set(KEY_DOCKED, true);
    }
}
