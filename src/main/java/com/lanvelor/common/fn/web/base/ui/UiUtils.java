/*
 * Converts dp to pixels with the system density and builds pressed/normal state drawables.
 */
package com.lanvelor.common.fn.web.base.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class UiUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds: 10dp at density 2.75 is 27.5, which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state matches everything, so it must come after pressed.
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
