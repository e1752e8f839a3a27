package cn.m4399.operate.aga.auth;

import cn.m4399.operate.component.HtmlFullScreenFragment54;

/** The real-name page for non-mainland IDs. */
public class ForeignFragment extends HtmlFullScreenFragment54 {
}
