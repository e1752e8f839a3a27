/*
 * Shows a dialog that touching outside cannot cancel, with title, content and tip rendered as HTML
 * from an AntiDestroyModel. Link clicks in any of the three go to ActivityTools.handleLink, and
 * touches are forwarded to the floating button.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.MotionEvent;

import cn.m4399.operate.AntiDestroyModel;
import cn.m4399.operate.component.ActivityTools;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

class AntiDestroyDialog extends CloseDialog implements AlListener<String> {

    private final AntiDestroyModel config;

    /**
     * Layout and size come from the caller's builder; the owner activity is set so that link
     * handling has an activity to work with.
     */
    AntiDestroyDialog(Activity anchor, AntiDestroyModel config, AbsDialog.Builder builder) {
        super(anchor, builder);
        this.config = config;
        // Disable canceling on touch outside, use close button only.
        setCanceledOnTouchOutside(false);
        setOwnerActivity(anchor);
    }

    @Override
    protected void initView() {
        AlignTextView titleView = findViewById(Res.id("m4399_ope_id_atv_title"));
        AlignTextView destroyView = findViewById(Res.id("m4399_ope_id_atv_destroy"));
        AlignTextView tipView = findViewById(Res.id("m4399_ope_id_atv_tip"));

        titleView.setHtmlText(config.title,
                Res.color("m4399_ope_color_333333"), 4.5f, 16);
        destroyView.setHtmlText(config.content,
                Res.color("m4399_ope_color_ffa92d"), 4f, 14);
        tipView.setHtmlText(config.tip,
                Res.color("m4399_ope_color_bbbbbb"), 3f, 12);

        titleView.setOnALabelClick(this);
        destroyView.setOnALabelClick(this);
        tipView.setOnALabelClick(this);

        // Registers the anti-addiction window as the floating button's show source, as the auth
        // dialog does.
        ProviderCenter.getInstance().getFab().setShowSource(FabController.ShowSource.ANTI);
    }

    @Override
    public void onFinished(AlResult<String> result) {
        ActivityTools.handleLink(getOwnerActivity(), this, result.data());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the auth dialog, touches are not consumed here; they go to the floating button
        // and then to the default handling.
        ProviderCenter.getInstance().getFab().dispatchTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
