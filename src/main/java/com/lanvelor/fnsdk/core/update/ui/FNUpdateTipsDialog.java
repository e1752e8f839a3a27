/*
 * Builds a centered confirmation card for the update flow entirely in code: a title, a scrollable
 * message and two equal-width buttons, all inside a Dialog that DialogUtils supplies. The
 * constructor prepares the window first and then lays out the views. The fluent setters can change
 * texts or hide the right button before show(), which logs a tips_show UI event with the current
 * message and then displays the dialog. Both buttons share one click listener. When autoDismiss is
 * on, it closes and drops the dialog, then tells the onTipsDialogListener which side was pressed.
 */
package com.lanvelor.fnsdk.core.update.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelor.common.fn.web.base.ui.DialogUtils;
import com.lanvelor.common.fn.web.base.ui.UiUtils;
import com.lanvelor.fnsdk.core.log2.customevent.CustomEventValueUtils;
import com.lanvelor.fnsdk.core.update.FNUpdateEventMgr;

public class FNUpdateTipsDialog {
    /**
     * Kept so the shared click listener can tell the two buttons apart by identity, and so the
     * setters can change their text.
     */
    TextView rightButton;
    TextView leftButton;
    private TextView titleView;
    private TextView contentView;
    /**
     * Set to null by dismiss() or by an auto-dismissing click; after that, show() and dismiss() no
     * longer touch any window.
     */
    private Dialog dialog;
    Context context;
    onTipsDialogListener tipsListener;
    /**
     * Defaults to true, so a click closes the dialog before the listener runs; when false, the
     * caller must call dismiss() itself.
     */
    boolean autoDismiss = true;

    /**
     * Must run after initDialog, because it installs its root view into the dialog and changes the
     * window's decor view. It also fills titleView, contentView and both button fields, which the
     * setters rely on.
     */
    private void buildLayout(Context context){
        FrameLayout contentPanel = new FrameLayout(context);
        dialog.setContentView(contentPanel);
        // Asks the decor view to lay the content out as if the status bar were hidden.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        RelativeLayout dialogLayout = new RelativeLayout(context);
        // The MATCH_PARENT/WRAP_CONTENT sizes given here are replaced just below by a fixed 256 x
        // 173 dp card, centered in the root frame.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        cardParams.width = UiUtils.dp2px(256);
        cardParams.height = UiUtils.dp2px(173);
        dialogLayout.setLayoutParams(cardParams);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Two stops of the same color give a flat white fill whose corners can be rounded to 9 dp.
        GradientDrawable cardBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]
        { Color.WHITE, Color.WHITE});
        cardBackground.setCornerRadius(UiUtils.dp2px(9));
        dialogLayout.setBackgroundDrawable(cardBackground);
        contentPanel.addView(dialogLayout);

        // 标题文字
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.height = UiUtils.dp2px(25);
        titleParams.topMargin = UiUtils.dp2px(21);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This id lets the message area anchor itself BELOW the title; 0x5510003 does the same for
        // the button row.
        textView.setId(0x5510001);
        // The size is set in raw pixels from UiUtils.dp2px, so the system font-scale setting is
        // not applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dp2px(19));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF404040);
        textView.getPaint().setFakeBoldText(true);
        // Default title text ("温馨提示"), which setTitle replaces.
        textView.setText("温馨提示");
        dialogLayout.addView(textView, titleParams);
        titleView = textView;

        // 内容区
        ScrollView contentScroll = new ScrollView(context);

        TextView contentText = new TextView(context);
        contentScroll.addView(contentText);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = UiUtils.dp2px(14);
        params.bottomMargin = UiUtils.dp2px(14);
        params.leftMargin = UiUtils.dp2px(15);
        params.rightMargin = UiUtils.dp2px(15);
        // Fixing the scroll view between the title and the button row is what limits its height
        // inside the fixed card, so a long message scrolls instead of pushing the buttons out.
        // RelativeLayout resolves the ABOVE id at layout time, so it does not matter that the row
        // is added later.
        params.addRule(RelativeLayout.BELOW,0x5510001);
        params.addRule(RelativeLayout.ABOVE,0x5510003);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dp2px(12));
        contentText.setTextColor(0xFF646566);
        // Default message about downloading without wifi; setContent replaces it, and show() logs
        // whatever text is there at that moment.
        contentText.setText("您当前处于非wifi环境下，继续下载将会产生手机流量，确定继续？");

        dialogLayout.addView(contentScroll, params);
        contentView = contentText;


        // 按钮区
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setId(0x5510003);
        RelativeLayout.LayoutParams buttonRowParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The row is fixed at 34 dp tall and pinned 21 dp above the card bottom; the MATCH_PARENT
        // height passed above is overridden.
        buttonRowParams.height = UiUtils.dp2px(34);
        buttonRowParams.leftMargin = UiUtils.dp2px(15);
        buttonRowParams.rightMargin = UiUtils.dp2px(15);
        buttonRowParams.bottomMargin = UiUtils.dp2px(21);
        buttonRowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(buttonRow, buttonRowParams);

        // 左边的按钮
        TextView button = new TextView(context);
        button.setText("暂停");
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dp2px(14));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // The flat 0xFFE8C38B fill and the darker 0xFFD9A454 fill are combined by
        // UiUtils.newSelector into the button background.
        GradientDrawable leftNormal = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFFE8C38B, 0xFFE8C38B});
        leftNormal.setCornerRadius(UiUtils.dp2px(3));
        GradientDrawable leftPressed = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xFFD9A454, 0xFFD9A454});
        leftPressed.setCornerRadius(UiUtils.dp2px(3));
        button.setBackgroundDrawable(UiUtils.newSelector(leftNormal, leftPressed));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 on both buttons splits the row equally; if the right button is
        // GONE, the left one takes the whole row.
        buttonParams.width = 0;
        buttonParams.weight = 1;
        button.setLayoutParams(buttonParams);
        buttonRow.addView(button);
        leftButton = button;
        // clickListener is already set here because field initializers run before the constructor
        // body calls buildLayout.
        button.setOnClickListener(clickListener);

        // 右边的按钮
        button = new TextView(context);
        button.setText("继续");
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dp2px(14));
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable rightNormal = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFFE8C38B, 0xFFE8C38B });
        rightNormal.setCornerRadius(UiUtils.dp2px(3));
        GradientDrawable rightPressed = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFFD9A454, 0xFFD9A454 });
        rightPressed.setCornerRadius(UiUtils.dp2px(3));
        button.setBackgroundDrawable(UiUtils.newSelector(rightNormal, rightPressed));
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonParams.width = 0;
        buttonParams.weight = 1;
        // This 15 dp margin is the gap between the two buttons; it disappears together with the
        // right button when hideRightBtn hides it.
        buttonParams.leftMargin = UiUtils.dp2px(15);
        button.setLayoutParams(buttonParams);
        buttonRow.addView(button);
        rightButton = button;
        button.setOnClickListener(clickListener);
    }

    public FNUpdateTipsDialog(Context context){
        this.context = context;

        // Order matters: buildLayout calls setContentView and getWindow on the dialog that
        // initDialog creates.
        initDialog(context);

        buildLayout(context);
    }

    private void initDialog(Context context) {

        dialog = DialogUtils.createDialog(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 0.3 on the scale from 0 (no dim) to 1 (black).
        attributes.dimAmount = 0.3f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 the window may extend into display-cutout areas on the short edges;
            // older versions lack this field, hence the version check.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // WRAP_CONTENT makes the window take the size of the 256 x 173 dp card rather than the
        // whole screen.
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * A second call does nothing, and so does a call after an auto-dismissing click, because the
     * reference is already null.
     */
    public void dismiss(){
        if (null != dialog){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * This only hides; passing false never makes a hidden button visible again.
     */
    public FNUpdateTipsDialog hideRightBtn(boolean hide){
        if (hide && null != rightButton){
            rightButton.setVisibility(View.GONE);
        }

        return this;
    }

    public FNUpdateTipsDialog setLeftClickText(String t){
        if (null != leftButton)
            leftButton.setText(t);

        return this;
    }

    public FNUpdateTipsDialog setRightClickText(String t){
        if (null != rightButton)
            rightButton.setText(t);

        return this;
    }

    public FNUpdateTipsDialog setContent(String content){
        if (null != contentView)
            contentView.setText(content);

        return this;
    }

    public FNUpdateTipsDialog setTitle(String title){
        if (null != titleView)
            titleView.setText(title);

        return this;
    }

    /**
     * The event is logged even when dialog is already null, for example after an auto-dismissing
     * click, and in that case nothing is shown.
     */
    public FNUpdateTipsDialog show(){
        FNUpdateEventMgr.getInstance().logEvent(context, FNUpdateEventMgr.EventName.UI_ACTION,
                CustomEventValueUtils.getEventValue(
                        CustomEventValueUtils.getElementValue("action", "tips_show"),
                        CustomEventValueUtils.getElementValue("content", contentView.getText().toString())));
        if (null != dialog)
            dialog.show();
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing before the callback means that a listener calling show() on this same
            // instance shows nothing, since dialog is null by then.
            if (autoDismiss && null != dialog){
                dialog.dismiss();
                dialog = null;
            }

            if (null != tipsListener) {
                // Buttons are matched by identity against the stored fields, so a click from any
                // other view reaches neither callback.
                if (v == leftButton) {
                    tipsListener.onLeftClick();
                } else if (v == rightButton) {
                    tipsListener.onRightClick();
                }
            }
        }
    };

    public FNUpdateTipsDialog setAutoDismiss(boolean auto){
        this.autoDismiss = auto;
        return this;
    }

    public FNUpdateTipsDialog setTipsDialogListener(onTipsDialogListener listener) {
        this.tipsListener = listener;
        return this;
    }

    /**
     * Tells the caller which button was pressed; when autoDismiss is on, it is called after the
     * dialog has been closed.
     */
    public interface onTipsDialogListener {
        void onLeftClick();

        void onRightClick();
    }
}
