package cn.m4399.operate.aga.anti;

import cn.m4399.operate.component.HtmlFullScreenFragment54;

/** The help / feedback page opened from the real-name window. */
public class UCFragment extends HtmlFullScreenFragment54 {
}
