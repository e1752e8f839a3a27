/*
 * Builds the menu as a plain TextView panel laid centred over the activity's decor view and
 * switches its visibility. attach must run first; show and hide before attach do nothing, and each
 * attach adds a fresh panel and keeps only the newest reference.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.Res;

/**
 * The panel the ball opens, in the middle of the activity's window.
 */
class FloatMenu {
    private View view;

    void attach(Activity activity) {
        TextView panel = new TextView(activity);
        panel.setText(Res.string("m4399_ope_fab_menu"));
        panel.setTextColor(Color.WHITE);
        panel.setBackgroundColor(Color.parseColor("#CC333333"));
        // 24 dp converted to pixels, e.g. density 2.0 gives 48 px of padding on every side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        // Added hidden, so it appears only when show is called.
        panel.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(panel, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view = panel;
    }

    void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reads orientation from OperateCenter's config rather than from the activity the panel sits
     * on.
     */
    static boolean isPortrait() {
        return OperateCenter.getInstance().getConfig().isPortrait();
    }
}
