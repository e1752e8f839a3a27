/*
 * Renders HTML with a given color, line spacing and size, and justifies it where the platform
 * allows. Each URLSpan is swapped for a ClickableSpan that sends the link's URL to the label
 * listener instead of opening it.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/** A justified label showing HTML; GONE when empty; its links are reported to the label-click listener. */
public class AlignTextView extends TextView {
    /**
     * Read when a link is tapped, not when text is set, so it can be set before or after
     * setHtmlText.
     */
    private AlListener<String> labelListener;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnALabelClick(AlListener<String> l) {
        labelListener = l;
    }

    public void setHtmlText(String html, int colorRes, float lineSpacingDp, int textSizeSp) {
        // Null or empty HTML hides the view and returns before any styling, so the earlier color
        // and size stay in place.
        if (TextUtils.isEmpty(html)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        // getSpans returns an array taken before the loop, so adding and removing spans inside the
        // loop does not change what is visited.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelListener != null) labelListener.onFinished(new AlResult<>(AlResult.OK, span.getURL()));
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            // Removing the URLSpan means a tap runs only the replacement span and does not also
            // open the URL.
            text.removeSpan(span);
        }
        setTextColor(getResources().getColor(colorRes));
        // Converts the spacing from dp to pixels; 2dp at density 3 adds 6 px between lines.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacingDp, getResources().getDisplayMetrics()), 1f);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 26) setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_INTER_WORD);
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }

    public void setMessageText(String text, int colorRes, float lineSpacingDp, int textSizeSp) {
        setHtmlText(text, colorRes, lineSpacingDp, textSizeSp);
    }

    public void setAlignedText(String text, int colorRes, float lineSpacingDp, int textSizeSp) {
        setHtmlText(text, colorRes, lineSpacingDp, textSizeSp);
    }
}
