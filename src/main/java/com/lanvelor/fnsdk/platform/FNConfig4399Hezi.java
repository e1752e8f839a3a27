/*
 * Holds static settings for the channel, read by other SDK code. In the shown code only
 * isUseNativeSplash is read: the application and the hook use it to decide whether the launcher is
 * redirected to the splash page.
 */
package com.lanvelor.fnsdk.platform;

import android.content.pm.ActivityInfo;

/**
 * 4399盒子配置类
 */
public class FNConfig4399Hezi {
    /**
     * fn_gameId和 gameKey 是游戏在申请平台的时候 发的参数
     * fn_platformId是渠道的id 打包的时候和渠道对应上即可
     */
    public static String   VERSION = "3.18.0.682-20251230";

    public static String   fn_gameId     = "YOUR_GAME_ID"; // 游戏ID
    public static String   fn_platformId = "176"; // 渠道在游戏SDK中唯一ID
    public static String   fn_platformTag        = "4399hezi";      // 渠道标识
    public static String   gameKey      = "YOUR_GAME_KEY"; //支付key

    /**
     * Sensor landscape allows both landscape directions and follows the device sensor.
     */
    public static int      orientation        = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;  // 横竖屏
    public static boolean  supportExcess      = false; // 是否支持超额支付
    public static boolean  debugEnabled       = false;  // 调试日志
    public static boolean  smEnable           = true;  // 防沉迷开关
    public static int      popWinPosition     = 1 ; //悬浮窗位置
    public static int      popLogoStyle       = 1;//悬浮窗样式
    public static boolean  isPaidGame			= false;//是否为付费游戏
    public static boolean  compatNotch        = false; //是否支持刘海屏（全屏）
    public static boolean  isUseCustomExitDialog = false;//是否使用自定义退出框
    /**
     * When true, the hook is installed even after agreement, and the launcher activity is replaced
     * by FNSplashActivity.
     */
    public static boolean  isUseNativeSplash = false;//是否使用自定义的闪屏页

    public static String   kefuGid            = "13";//客服Gid
    public static String   kefuFeedbackSecretKey = "YOUR_FEEDBACK_SECRET_KEY";//意见反馈密钥
    public static String   wxAppId       = ""; // 微信登录的AppId
    public static String publicKey = "";
}
