/*
 * Shows the result of a face verification in a dialog built from a FaceVerifyStatus. The status
 * type picks the icon, the title and message go into aligned text views, and the account row,
 * doubt link and close icon are shown or hidden by their texts. Each action button checks that the
 * current user model is still valid before it forwards to the caller's listener; otherwise it
 * shows a toast and dismisses. Close, doubt and account handlers must be set through the fluent
 * setters before initView runs, because initView hands the field values to the views at that
 * moment. Links tapped inside the aligned texts come back through onFinished and are opened with
 * the owner activity.
 */
package cn.m4399.operate.fv;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.component.ActivityTools;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class FVBaseDialog extends ActionDialog implements AlListener<String> {

    /**
     * Supplies every text, the type code and the button labels that the constructor and initView
     * put on screen.
     */
    private final FaceVerifyStatus status;
    private View.OnClickListener closeListener;
    private View.OnClickListener doubtListener;
    private View.OnClickListener accountListener;

    /**
     * The width depends on whether the provider reports portrait. The negative and positive
     * listeners are reached only through the validity check inside each wrapper, so they never run
     * for an invalid user.
     */
    public FVBaseDialog(final Activity activity, FaceVerifyStatus status,
                        final DialogInterface.OnClickListener negativeListener,
                        final DialogInterface.OnClickListener positiveListener) {
        super(activity,
                new AbsDialog.Builder()
                        .layout(Res.layout("m4399_ope_face_verify_status"))
                        .width(ProviderCenter.getInstance().getFab().isPortrait() ? Res.dimen("m4399_ope_dialog_width_304") : Res.dimen("m4399_ope_dialog_width_404"))
                        .negativeButton(status.negativeButton.text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Validity is read when the button is clicked, not when the dialog
                                // is built. If the user became invalid while the dialog was open,
                                // the caller's listener is skipped and the dialog is closed here
                                // instead.
                                if (ProviderCenter.getInstance().getUserModel().isValid()) {
                                    negativeListener.onClick(dialog, which);
                                } else {
                                    ActivityExt.toast(Res.string("m4399_ope_user_invalid"));
                                    dialog.dismiss();
                                }
                            }
                        })
                        .positiveButton(status.positiveButton.text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (ProviderCenter.getInstance().getUserModel().isValid()) {
                                    positiveListener.onClick(dialog, which);
                                } else {
                                    ActivityExt.toast(Res.string("m4399_ope_user_invalid"));
                                    dialog.dismiss();
                                }
                            }
                        })
        );
        this.status = status;
        // onFinished reads the owner activity to open links, so it has to be set here.
        this.setOwnerActivity(activity);
    }

    public FVBaseDialog setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
        return this;
    }

    public FVBaseDialog setDoubtListener(View.OnClickListener listener) {
        doubtListener = listener;
        return this;
    }

    public FVBaseDialog setAccountListener(View.OnClickListener listener) {
        accountListener = listener;
        return this;
    }

    @Override
    protected void initView() {
        View ll_account = this.findViewById(Res.id("m4399_ope_id_fv_ll_account"));
        TextView tv_account = this.findViewById(Res.id("m4399_ope_id_fv_tv_account"));

        View close = this.findViewById(Res.id("m4399_ope_id_fv_iv_close"));
        final View placeholder = this.findViewById(Res.id("m4399_ope_id_fv_view_placeholder"));

        ImageView status_image = this.findViewById(Res.id("m4399_ope_id_fv_iv_status"));
        // Matches the numeric codes from FVStatusProvider.Key: maintain 0, success 1, fail 2. A
        // limit status (3) or any other code sets no image, so the layout's default drawable
        // stays.
        if (status.type == FVStatusProvider.Key.success.type()) {
            status_image.setImageResource(Res.drawable("m4399_ope_face_verify_success"));
        } else if (status.type == FVStatusProvider.Key.fail.type()) {
            status_image.setImageResource(Res.drawable("m4399_ope_face_verify_failure"));
        } else if (status.type == FVStatusProvider.Key.maintain.type()) {
            status_image.setImageResource(Res.drawable("m4399_ope_face_verify_maintenance"));
        }

        AlignTextView atv_status = this.findViewById(Res.id("m4399_ope_id_fv_atv_status"));
        AlignTextView atv_narrative = this.findViewById(Res.id("m4399_ope_id_fv_atv_narrative"));
        TextView tv_doubt = this.findViewById(Res.id("m4399_ope_id_fv_tv_doubt"));

        // TextUtils.isEmpty treats null and "" alike, so a missing account text hides the whole
        // row. The listener is attached either way.
        ll_account.setVisibility(TextUtils.isEmpty(status.account.text) ? View.GONE : View.VISIBLE);
        tv_account.setText(status.account.text);
        ll_account.setOnClickListener(accountListener);
        // With no hint, an account row such as "abc" leaves the close icon INVISIBLE so it still
        // takes its space. With no hint and no account, the icon is GONE.
        if (TextUtils.isEmpty(status.hint.detail)) {
            // when no hint, keep the close icon's space if the account is shown, otherwise remove it
            close.setVisibility(ll_account.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.GONE);
        } else {
            // when hint exists it's must be shown
            close.setVisibility(View.VISIBLE);
        }
        // The placeholder is visible exactly when the close icon is GONE, so that spot is never
        // left empty. With a hint, the close icon is VISIBLE and the placeholder is GONE.
        placeholder.setVisibility(close.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        close.setOnClickListener(closeListener);

        atv_status.setAlignedText(status.title, Res.color("m4399_ope_color_333333"), 4.5F, 16);
        atv_narrative.setAlignedText(status.message, Res.color("m4399_ope_color_333333"), 4F, 14);
        if (TextUtils.isEmpty(status.doubt.text)) {
            tv_doubt.setVisibility(View.GONE);
        } else {
            tv_doubt.setVisibility(View.VISIBLE);
            // The doubt text is parsed as HTML, so markup in it renders as styled text. The click
            // listener is attached only when the row is shown.
            tv_doubt.setText(Html.fromHtml(status.doubt.text));
            tv_doubt.setOnClickListener(doubtListener);
        }

        // Both aligned texts report tapped links to this dialog through its AlListener<String>
        // implementation.
        atv_status.setOnALabelClick(this);
        atv_narrative.setOnALabelClick(this);
    }

    @Override
    public void onFinished(AlResult<String> result) {
        // result.data() is the tapped link, which is opened against the owner activity with this
        // dialog passed along.
        ActivityTools.openLink(this.getOwnerActivity(), this, result.data());
    }

    /**
     * On every focus change, gained or lost, the placeholder is hidden at once and made visible
     * again 500 ms later. Each change posts its own runnable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final View placeholder = findViewById(Res.id("m4399_ope_id_fv_placeholder"));
        // hide the placeholder and show it again after a short delay
        placeholder.setVisibility(View.GONE);
        placeholder.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
}
