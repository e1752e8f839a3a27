/*
 * Shows the terms as HTML with agree and disagree buttons. Agree dismisses the dialog and reports
 * AlResult.OK to the caller's listener; disagree only dismisses, so the listener never hears of a
 * refusal. Links in the text come back through onFinished and are opened by
 * ActivityTools.handleLink with the owner activity.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import cn.m4399.operate.AuthWindowModel;
import cn.m4399.operate.component.ActivityTools;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/** The real-name terms: the listener hears only of agreement. */
class ProtocolDialog extends ActionDialog implements AlListener<String> {
    private final AuthWindowModel.Protocol protocol;

    /**
     * The listener is called only from the positive button, so a refusal leaves it silent.
     */
    ProtocolDialog(Activity activity, AuthWindowModel.Protocol protocol, AlListener<Void> listener) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_protocol_dialog"))
                .width(Res.dimen("m4399_ope_dialog_width_304"))
                .title(Res.string("m4399_ope_protocol_title"))
                .negativeButton(Res.string("m4399_ope_protocol_disagree"), (d, which) -> d.dismiss())
                .positiveButton(Res.string("m4399_ope_protocol_agree"), (d, which) -> {
                    d.dismiss();
                    // Runs after dismiss, so anything the listener opens does not appear under
                    // this dialog.
                    listener.onFinished(AlResult.OK);
                }));
        // onFinished reads getOwnerActivity, so the activity has to be recorded here.
        setOwnerActivity(activity);
        this.protocol = protocol;
    }

    @Override
    protected void initView() {
        AlignTextView text = findViewById(Res.id("m4399_ope_id_atv_content"));
        text.setHtmlText(protocol.text, Res.color("m4399_ope_color_333333"), 2f, 13);
        // Makes this dialog the label listener, so a tap on a link in the terms reaches onFinished
        // below.
        text.setOnALabelClick(this);
    }

    @Override
    public void onFinished(AlResult<String> result) {
        // result.data() is the URL of the tapped link, as AlignTextView reports it.
        ActivityTools.handleLink(getOwnerActivity(), this, result.data());
    }
}
