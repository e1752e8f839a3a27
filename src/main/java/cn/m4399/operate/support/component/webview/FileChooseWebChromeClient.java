/*
 * Answers HTML file inputs for an AlWebView hosted in an HtmlFragment. onShowFileChooser keeps the
 * page's callback and asks once for consent through a ConfirmDialog, remembered in SdkPreference;
 * openFileChooser then builds a GET_CONTENT chooser from the input's accept types and starts it
 * through the fragment. The fragment must pass its onActivityResult here, where the picked URI is
 * handed back and the callback cleared. Refusal, a missing picker and a cancelled pick all answer
 * the callback with null and then drop it, so the page can open the chooser again.
 */
package cn.m4399.operate.support.component.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.persist.SdkPreference;

/**
 * Chrome浏览器辅助实现H5上传或选择图片的功能
 */
public class FileChooseWebChromeClient extends
        AlWebView.BaseWebChromeClient {
    /**
     * The pre-Lollipop single-URI callback, read only by the legacy branch of onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * The pending callback for the current chooser; at most one is kept, and it is set to null
     * after each answer.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    // 文件选择回调
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    private final HtmlFragment htmlFragment;

    // 选择文件的请求码
    private final static int REQUEST_SELECT_FILE = 100;

    public FileChooseWebChromeClient(HtmlFragment htmlFragment,
                                     AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = htmlFragment;
    }

    /**
     * An SdkPreference key that, once true, skips the consent dialog for later choosers.
     */
    public static final String KEY_FILE_CHOOSER_SHOW_GRANT
            = "KEY_FILE_CHOOSER_SHOW_GRANT";

    /**
     * Sizes are relative to a base of 12: textSize 12 gives 1.0x and 10 gives about 0.83x, and the
     * color span covers the whole text.
     */
    private SpannableStringBuilder createSpannable(String content,
                                                   String color,
                                                   float textSize) {
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                Color.parseColor(color));
        spannableStringBuilder.setSpan(foregroundColorSpan, 0,
                content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(
                textSize / 12.0f);
        spannableStringBuilder.setSpan(relativeSizeSpan, 0,
                content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    private void openFileChooser(
            final WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // The default MIME list, kept when only image accept types are seen.
        String[] mimeTypes = {
                "image/jpeg",
                "image/png",
                "image/jpg"
        };

        String[] acceptTypes = fileChooserParams
                .getAcceptTypes();

        if (acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                if (acceptType.contains("image")
                        || acceptType.contains("jpeg")
                        || acceptType.contains("jpg")
                        || acceptType.contains("png")) {
                    intent.setType("image/*");
                } else if (acceptType.contains("video")
                        || acceptType.contains("3gpp")
                        || acceptType.contains("avi")
                        || acceptType.contains("mpeg")
                        || acceptType.contains("quicktime")
                        || acceptType.contains("msvideo")
                        || acceptType.contains("matroska")) {
                    mimeTypes = new String[]{"video/mp4",
                            "video/3gpp",
                            "video/avi",
                            "video/mpeg",
                            "video/quicktime",
                            "video/x-msvideo",
                            "video/x-matroska"};
                    intent.setType("video/*");
                } else {
                    mimeTypes = new String[]{"*/*"};
                    intent.setType("*/*");
                }
            }
        } else {
            // With no accept types at all, the chooser defaults to images with the image list.
            intent.setType("image/*");
        }

        // EXTRA_MIME_TYPES narrows the picker within the broad setType value.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooserIntent = Intent.createChooser(intent, "");

        try {
            // Started on the fragment so the result returns to its onActivityResult, which must
            // forward it here with REQUEST_SELECT_FILE.
            htmlFragment.startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
        } catch (ActivityNotFoundException e) {
            // Without a picker the callback still gets null, so the page's request completes.
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
            ActivityExt.toast(Res.string(
                    "m4399_webview_show_file_chooser_failed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results with other request codes, or with no pending callback, are left alone.
            if (requestCode == REQUEST_SELECT_FILE && uploadMessageArray != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = intent.getData();
                    // A URI whose MIME type the resolver cannot determine is refused with null
                    // instead of being passed to parseResult.
                    String mimeType = AlContext.appContext().getContentResolver().getType(uri);

                    if (mimeType != null) {
                        uploadMessageArray.onReceiveValue(
                                WebChromeClient.FileChooserParams.parseResult(
                                        resultCode, intent));
                    } else {
                        uploadMessageArray.onReceiveValue(null);
                    }
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
                uploadMessageArray = null;
            }
        } else {
            if (requestCode == FILE_CHOOSER_RESULT_CODE && null != uploadMessage) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // Cleared again on every call, whatever the branch, so a stale callback is never kept.
        uploadMessageArray = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     final WebChromeClient.FileChooserParams fileChooserParams) {
        // A chooser still open from before is answered with null first, so only the newest
        // callback stays pending.
        if (null != uploadMessageArray) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }

        uploadMessageArray = filePathCallback;

        // The default of false shows the consent dialog until the user agrees once.
        boolean filePermissionGranted = SdkPreference.get(KEY_FILE_CHOOSER_SHOW_GRANT, false);
        if (!filePermissionGranted) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(createSpannable(
                    Res.getString(Res.string("m4399_webview_file_choose_need_permission")),
                    "#DE000000", 12));
            spannableStringBuilder.append(createSpannable(
                    Res.getString(Res.string("m4399_webview_file_choose_only_photo")),
                    "#999999", 10));

            new ConfirmDialog(htmlFragment.getActivity(),
                    new AbsDialog.Builder()
                            .title(Res.string("m4399_webview_file_choose_permission_apply"))
                            .positiveButton(Res.string(
                                    "m4399_webview_file_choose_agree"),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // Consent is stored before the chooser opens, so later file
                                    // inputs go straight to openFileChooser.
                                    SdkPreference.set(KEY_FILE_CHOOSER_SHOW_GRANT, true);
                                    openFileChooser(fileChooserParams);
                                    dialog.dismiss();
                                }
                            })
                            .negativeButton(Res.string(
                                    "m4399_webview_file_choose_no_agree"),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    // Refusing answers null and stores nothing, so the dialog
                                    // appears again next time.
                                    uploadMessageArray.onReceiveValue(null);
                                    uploadMessageArray = null;
                                    dialog.dismiss();
                                }
                            }),
                    spannableStringBuilder).show();
        } else {
            openFileChooser(fileChooserParams);
        }

        // Returning true tells the WebView that this client will answer filePathCallback itself.
        return true;
    }
}
