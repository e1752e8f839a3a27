package cn.m4399.operate;

import cn.m4399.operate.support.network.toolbox.JSONModel;

/** The "real-name done" label (sdk_smrz_window_ok). */
public class WindowOkModel extends JSONModel {
}
