/*
 * Builds a floating banner for anti-addiction notices. It inflates the bubble layout, renders the
 * config content as HTML with an optional trailing link, and sets the anchor, duration, width, top
 * offset and touchability. Link clicks in the label go to the caller's listener.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.AntiBubbleModel;
import cn.m4399.operate.DeviceInfo;
import cn.m4399.operate.FloatBanner;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ScreenUtils;
import cn.m4399.operate.TextLink;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;

class AntiBubbleBanner {

    static FloatBanner createAntiBubble(Activity anchor, AntiBubbleModel config, AlListener<String> listener) {
        FloatBanner banner = FloatBanner.create();

        View bubble = AlContext.inflate(Res.layout("m4399_ope_banner_anti_bubble"));
        banner.setContentView(bubble);
        AlignTextView contentLabel = bubble.findViewById(Res.id("m4399_ope_id_atv_content"));
        // If the layout has no content label, the banner is returned with only its content view,
        // with no timing, width or offset applied.
        if (contentLabel != null) {
            contentLabel.setOnALabelClick(listener);
            TextLink link = config.link;
            // The link is appended as an anchor with a customonclick: href only when
            // AlText.nonEmpty accepts both its url and text; otherwise the content is shown as is.
            String content = AlText.nonEmpty(link.url, link.text)
                    ? config.content + "  <a href='customonclick:" + link.url + "' style='color:#ffa92d'>" + link.text + "</a>"
                    : config.content;
            contentLabel.setHtmlText(content, Res.color("m4399_ope_color_ffffff"), 2.5f, 13);
            long duration = config.duration;
            int anchorY = config.anchorY;
            // The duration is multiplied by 1000, so a config value of 5 is passed as 5000.
            banner.setAnchorAndDuration(anchorY, duration * 1000);
            // Top offset is the top inset when the game is not portrait or the device rotation is
            // non-zero; only portrait at rotation 0 gets 0.
            banner.setWidth(anchor.getResources().getDimensionPixelOffset(Res.dimen("m4399_ope_banner_width")))
                    .setTopOffset(!OperateCenter.getInstance().getConfig().isPortrait()
                            || DeviceInfo.getRotation() != 0
                            ? ScreenUtils.getTopInset(false, anchor)
                            : 0)
                    .setTouchable(true);
        }

        return banner;
    }
}
