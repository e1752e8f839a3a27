/*
 * Shows a real-name verification dialog built entirely from an AuthWindowModel. onCreate looks up
 * the widgets, fillContent fills or hides them from the model, bindClickListeners and bindProtocol
 * wire up input and clicks, and the window is dimmed by the model's amount. The commit button
 * passes a protocol check before submit hands the typed name and ID number to RealNameAuth.
 * Success notifies the optional finish listener, and a failure shows the returned message in the
 * warning row. The close, account and finish listeners must be set before the first show because
 * onCreate reads them, and a layout listener on the owner activity's root view, removed in onStop,
 * toggles the edit-text cursors with the soft keyboard.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AuthWindowModel;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.TextLink;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.ActivityTools;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.fab.FabController;
import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.DefaultTextWatcher;

/**
 * Implements View.OnClickListener for the commit, foreign and link views, and AlListener<String>
 * so that clicks on rich-text labels deliver their link target to onFinished.
 */
class AntiAuthDialog extends CloseDialog
        implements View.OnClickListener, AlListener<String> {
    /**
     * Server-driven window config; every text, visibility rule, dim amount and URL used below
     * comes from it.
     */
    private final AuthWindowModel config;
    private AlignTextView warnTextView;
    private ImageView warnIcon;
    /**
     * Snapshot of whether finishListener was set, taken in onCreate; it picks which account entry
     * fillContent uses and whether submit reports success.
     */
    private boolean hasFinishListener;

    private View.OnClickListener closeListener;
    private View.OnClickListener accountClickListener;
    private AlListener<Void> finishListener;

    private EditText accountEdit;
    private EditText identifyEdit;
    private TextView commitView;
    /**
     * Kept so onStop can unregister it from the owner activity's root view; stays null if
     * watchCursorVisibility returned early.
     */
    private ViewTreeObserver.OnGlobalLayoutListener cursorWatcher;

    AntiAuthDialog(Activity owner, AuthWindowModel config) {
        // The width resource follows the global orientation config: portrait picks the portrait
        // dimension, anything else the landscape one.
        super(owner, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_auth_dialog"))
                .width(Res.dimen(OperateCenter.getInstance().getConfig().isPortrait()
                        ? "m4399_ope_aga_guest_auth_w_port"
                        : "m4399_ope_aga_guest_auth_w_land")));
        // Setting the owner activity lets getOwnerActivity serve the protocol dialog, the web
        // pages, link handling and keyboard hiding.
        setOwnerActivity(owner);
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id("m4399_ope_id_tv_commit")) {
            // With the box unchecked, the protocol dialog is shown first and its completion ticks
            // the box and submits, so the user does not press commit a second time.
            if (isProtocolAccepted()) {
                submit();
            } else {
                new ProtocolDialog(getOwnerActivity(),
                        config.protocol, new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> result) {
                        setProtocolChecked(true);
                        submit();
                    }
                }).show();
            }
        } else if (v.getId() == Res.id("m4399_ope_id_atv_foreign")) {
            ProviderCenter pc = ProviderCenter.getInstance();
            UserModel user = pc.getUserModel();
            // Fills config.foreign.url as a format template with the current uid, access token and
            // game key, in that order, then opens it full-screen inside OperateActivity.
            HtmlFullScreenFragment54.create()
                    .clazz(ForeignFragment.class)
                    .navigation(1)
                    .url(String.format(config.foreign.url, user.uid, user.accessToken,
                            pc.getConfigModel().gameInfo.gameKey))
                    .start(getOwnerActivity(), OperateActivity.class);
        } else if (v.getId() == Res.id("m4399_ope_id_atv_link")) {
            TextLink link = config.link;
            String url = link.url;
            // Only a URL containing the feedback path checked here gets the device uid, user uid
            // and access token appended; the appended part starts with &, so it extends an
            // existing query string. Other URLs, or a null one, pass through unchanged.
            if (url != null && url.contains("my.service.example/feedback/")) {
                url = link.url + "&udid=" + ProviderCenter.getInstance().getUid()
                        + "&uid=" + ProviderCenter.getInstance().getUserModel().uid
                        + "&accessToken=" + ProviderCenter.getInstance().getUserModel().accessToken;
            }
            // Opens the link in a full-screen web fragment hosted by OperateActivity, with
            // UCFragment as the page class.
            HtmlFullScreenFragment54.create()
                    .clazz(UCFragment.class)
                    .navigation(1)
                    .url(url)
                    .start(getOwnerActivity(), OperateActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable canceling on touch outside, use close button only.
        setCanceledOnTouchOutside(false);
        // Must run before fillContent and is the only read of finishListener, so a finish listener
        // set after the first show changes neither the account entry nor the submit callback.
        hasFinishListener = finishListener != null;

        // Fetch all the widgets.
        ImageView close = findViewById(Res.id("m4399_ope_id_iv_close"));
        LinearLayout accountBtn = findViewById(Res.id("m4399_ope_id_ll_account"));
        TextView accountView = findViewById(Res.id("m4399_ope_id_tv_account"));
        AlignTextView titleView = findViewById(Res.id("m4399_ope_id_atv_title"));
        warnTextView = findViewById(Res.id("m4399_ope_id_atv_warn_tip"));
        TextView nameView = findViewById(Res.id("m4399_ope_id_tv_name"));
        TextView identifyView = findViewById(Res.id("m4399_ope_id_tv_identify"));
        AlignTextView tipView = findViewById(Res.id("m4399_ope_id_atv_tip"));
        AlignTextView foreignView = findViewById(Res.id("m4399_ope_id_atv_foreign"));
        AlignTextView linkView = findViewById(Res.id("m4399_ope_id_atv_link"));

        // These three are fields because the text watcher, submit and the cursor watcher use them
        // later; they must be found before fillContent, which sets their visibility and hints.
        commitView = findViewById(Res.id("m4399_ope_id_tv_commit"));
        accountEdit = findViewById(Res.id("m4399_ope_id_edt_name"));
        identifyEdit = findViewById(Res.id("m4399_ope_id_edt_identify"));

        // Registers the keyboard-driven cursor watcher once the edit texts are known.
        watchCursorVisibility(accountEdit, identifyEdit);

        AlignTextView destroyView = findViewById(Res.id("m4399_ope_id_atv_destroy"));

        // Fill content.
        fillContent(close, accountBtn, accountView, titleView, warnTextView,
                nameView, identifyView, tipView, foreignView, linkView,
                destroyView);

        // Initialize events.
        bindClickListeners(close, accountBtn, titleView, warnTextView, tipView,
                linkView, foreignView, destroyView);

        // Support agreement.
        bindProtocol();

        // Apply the dim amount from the config.
        setDimAmount(config.dimAmount);

        // Marks the anti-addiction window as the floating button controller's current show source.
        ProviderCenter.getInstance().getFab().setShowSource(FabController.ShowSource.ANTI);
    }

    private void bindClickListeners(ImageView close, LinearLayout accountBtn,
                                    AlignTextView titleView,
                                    AlignTextView warnView, AlignTextView tipView,
                                    AlignTextView linkView, AlignTextView foreignView,
                                    AlignTextView destroyView) {
        // Respond click event:
        close.setOnClickListener(closeListener);
        // The close and account listeners are whatever the launcher supplied before show.
        accountBtn.setOnClickListener(accountClickListener);

        // Text changed events:
        DefaultTextWatcher w = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Commit is enabled only when both fields hold text; for example, a filled name
                // with an empty ID leaves it disabled. One watcher instance serves both fields, so
                // editing either re-evaluates both.
                commitView.setEnabled(!TextUtils.isEmpty(accountEdit.getText())
                        && !TextUtils.isEmpty(identifyEdit.getText()));
            }
        };
        accountEdit.addTextChangedListener(w);
        identifyEdit.addTextChangedListener(w);

        // Click events:
        linkView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        foreignView.setOnClickListener(this);

        // Link clicks inside any of these rich-text labels, and the protocol label, all end up in
        // onFinished.
        titleView.setOnALabelClick(this);
        warnView.setOnALabelClick(this);
        linkView.setOnALabelClick(this);
        foreignView.setOnALabelClick(this);
        tipView.setOnALabelClick(this);
        destroyView.setOnALabelClick(this);
    }

    private void fillContent(ImageView close, LinearLayout accountBtn,
                             TextView accountView, AlignTextView titleView,
                             AlignTextView warnView, TextView nameView,
                             TextView identifyView, AlignTextView tipView,
                             AlignTextView foreignView, AlignTextView linkView,
                             AlignTextView destroyView) {
        // Close button:
        close.setVisibility(TextUtils.isEmpty(config.close.url) ? View.GONE : View.VISIBLE);

        // Fill account content:
        AuthWindowModel.Account account = hasFinishListener ? config.flowAccount : config.standaloneAccount;
        // The account entry is flowAccount when a finish listener exists, standaloneAccount
        // otherwise; INVISIBLE rather than GONE keeps the row's space in the layout.
        accountBtn.setVisibility(account.visible ? View.VISIBLE : View.INVISIBLE);
        accountView.setText(account.text);

        titleView.setHtmlText(config.title,
                Res.color("m4399_ope_color_333333"), 3f, 15);

        // Fill realname content:
        warnIcon = findViewById(Res.id("m4399_ope_id_iv_warn_tip"));
        // warnIcon is assigned just above, not in onCreate's lookup block; submit's failure path
        // relies on fillContent having already run.
        warnView.setHtmlText(config.warnTip,
                Res.color("m4399_ope_color_ff5b45"), 2f, 12);
        // The warning icon shows only for warnIconType 1; any other value hides it.
        warnIcon.setVisibility(config.warnIconType == 1 ? View.VISIBLE : View.GONE);
        // The warning row stays visible while either its icon or its text view is visible, the
        // latter being whatever visibility setHtmlText left on it.
        findViewById(Res.id("m4399_ope_id_ll_warn_tip"))
                .setVisibility(warnIcon.getVisibility() == View.VISIBLE
                        || warnView.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);

        setTextOrHide(nameView, config.nameLabel);
        setTextOrHide(identifyView, config.identifyLabel);

        // Each input follows its label, so an empty label hides both the label and its field.
        accountEdit.setVisibility(nameView.getVisibility());
        identifyEdit.setVisibility(identifyView.getVisibility());

        accountEdit.setHint(config.nameHint);
        identifyEdit.setHint(config.identifyHint);

        tipView.setHtmlText(config.tip,
                Res.color("m4399_ope_color_bbbbbb"), 2f, 13);

        foreignView.setHtmlText(config.foreign.text,
                Res.color("m4399_ope_color_primary"), 2f, 13);
        linkView.setHtmlText(config.link.text,
                Res.color("m4399_ope_color_primary"), 2f, 13);
        // The divider appears only when both the foreign and link labels show; their container
        // appears when at least one does.
        findViewById(Res.id("m4399_ope_id_view_line"))
                .setVisibility(foreignView.getVisibility() == View.VISIBLE
                        && linkView.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);
        findViewById(Res.id("m4399_ope_id_ll_link"))
                .setVisibility(foreignView.getVisibility() == View.VISIBLE
                        || linkView.getVisibility() == View.VISIBLE
                        ? View.VISIBLE : View.GONE);

        // Commit button:
        setTextOrHide(commitView, config.commit.text);

        // Destroy label:
        destroyView.setHtmlText(config.destroy.text,
                Res.color("m4399_ope_color_bbbbbb"), 2f, 11);
    }

    /**
     * Null or empty text hides the view with GONE; otherwise the view is made visible with that
     * text.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Hides the protocol row when config.protocol.text is empty, which matches isProtocolAccepted
     * treating an empty protocol as already accepted.
     */
    private void bindProtocol() {
        findViewById(Res.id("m4399_ope_anti_auth_id_ll_protocol"))
                .setVisibility(TextUtils.isEmpty(config.protocol.text) ? View.GONE : View.VISIBLE);
        AlignTextView protocolView =
                findViewById(Res.id("m4399_ope_anti_auth_id_atv_protocol"));
        protocolView.setHtmlText(config.protocol.text,
                Res.color("m4399_ope_color_bbbbbb"), 2f, 11);
        protocolView.setOnALabelClick(this);
    }

    /**
     * Sends the raw field text, with this dialog as the label-click listener. The dialog is not
     * dismissed here; success is only reported to the finish listener, which in the launcher
     * dismisses it.
     */
    private void submit() {
        RealNameAuth.submit(getOwnerActivity(),
                accountEdit.getText().toString(),
                identifyEdit.getText().toString(), this,
                null, new AlListener<RealNameAuth.Result>() {
                    @Override
                    public void onFinished(AlResult<RealNameAuth.Result> result) {
                        if (result.success()) {
                            if (hasFinishListener) {
                                finishListener.onFinished(AlResult.OK);
                            }
                        } else {
                            // An empty failure message leaves the warning row untouched; a
                            // non-empty one replaces the warning text, drawn in the warning
                            // colour.
                            if (!TextUtils.isEmpty(result.message())) {
                                warnTextView.setMessageText(result.message(),
                                        Res.color("m4399_ope_color_ff5b45"), 2f, 12);
                                findViewById(Res.id("m4399_ope_id_ll_warn_tip"))
                                        .setVisibility(warnIcon.getVisibility() == View.VISIBLE
                                                || warnTextView.getVisibility() == View.VISIBLE
                                                ? View.VISIBLE : View.GONE);
                                warnIcon.setVisibility(config.warnIconType == 1 ? View.VISIBLE : View.GONE);
                            }
                            // Any failure resets the checkbox to the config's default, so the
                            // protocol may need accepting again before the next commit.
                            setProtocolChecked(config.protocol.checked);
                        }
                    }
                });
    }

    @Override
    public void onFinished(AlResult<String> result) {
        // Hands the clicked label's link string to ActivityTools.handleLink along with this
        // dialog.
        ActivityTools.handleLink(getOwnerActivity(), this, result.data());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaching the dialog is forwarded to the floating button first.
        ProviderCenter.getInstance().getFab().dispatchTouchEvent(event);
        // A touch-down the dialog's views did not consume hides the soft keyboard using the decor
        // view's window token, then returns true to consume it.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getOwnerActivity() != null) {
            // Hides the soft keyboard on touch down and consumes the event.
            ((InputMethodManager) getOwnerActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The watcher sits on the activity's root view, which outlives this dialog.
        if (cursorWatcher != null) {
            // Needed because the listener lives on the owner activity's root view, not the
            // dialog's; without it, layouts after dismissal would keep touching these edit texts.
            getOwnerActivity().getWindow().getDecorView().getRootView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(cursorWatcher);
        }
    }

    private void setProtocolChecked(boolean checked) {
        ((CheckBox) findViewById(Res.id("m4399_ope_anti_auth_id_cb_protocol")))
                .setChecked(checked);
    }

    private boolean isProtocolAccepted() {
        // Accepted when the box is ticked or when there is no protocol text at all.
        return ((CheckBox) findViewById(Res.id("m4399_ope_anti_auth_id_cb_protocol"))).isChecked()
                || TextUtils.isEmpty(config.protocol.text);
    }

    private void watchCursorVisibility(final EditText accountEdit,
                                       final EditText identifyEdit) {
        // Without a window or an owner activity, no watcher is registered and cursorWatcher stays
        // null.
        if (getWindow() == null || getOwnerActivity() == null) {
            return;
        }
        final View rootView = getOwnerActivity().getWindow().getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(cursorWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // heightDiff is the root height hidden below the visible frame. With a 1920 px
                // root, r.bottom 1920 gives 0 and the cursors hide; r.bottom 1100 gives 820 and
                // focusable fields show their cursor.
                int heightDiff = rootView.getHeight() - r.bottom;
                if (heightDiff < 200) { // if more than 200, means keyboard is opened
                    accountEdit.setCursorVisible(false);
                    identifyEdit.setCursorVisible(false);
                } else {
                    accountEdit.setCursorVisible(accountEdit.isFocusable());
                    identifyEdit.setCursorVisible(identifyEdit.isFocusable());
                }
            }
        });
    }

    // Anti window setting:

    AntiAuthDialog setCloseListener(View.OnClickListener closeListener) {
        // Returns this so that the launcher can chain the setters.
        this.closeListener = closeListener;
        return this;
    }

    AntiAuthDialog setAccountClickListener(
            View.OnClickListener accountClickListener) {
        this.accountClickListener = accountClickListener;
        return this;
    }

    /**
     * Returns void, unlike the other setters, and must be called before show because onCreate
     * snapshots it.
     */
    void setFinishListener(AlListener<Void> finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Does nothing without a window; otherwise writes the amount into the window's layout params
     * and reapplies them.
     */
    private void setDimAmount(float amount) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = amount;
        window.setAttributes(params);
    }
}
