/*
 * Shows a full-screen splash image, then after a fixed delay closes itself and starts the next
 * activity chosen from intent extras set by the launch hook. If the intent marks the policy flow
 * and the user still has not agreed, the privacy policy activity is started and given the original
 * launcher class name. Otherwise the original launcher class named in the extra is started
 * directly. Layout, views and images are resolved by name at runtime, and the back key is
 * swallowed so the delay cannot be skipped.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;

public class FNSplashActivity extends Activity {

    private static final String TAG = "FNSplashActivity";

    /**
     * The delay in milliseconds before the next activity is started.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2000;
    private FrameLayout splashLayout;
    private ImageView splashImageView;

    private static final int SPLASH_REQUEST_CODE = 4399;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "FNSplashActivity onCreate started");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getId resolves the layout by name, and getIdentifier returns 0 when no such resource
        // exists in the package.
        setContentView(getId("fn_activity_splash", "layout"));

        initView();

        Bundle extras = getIntent().getExtras();
        Log.i(TAG, "Intent extras: " + extras);

        // Declared final so the delayed Runnable can capture it; policyName below is only logged.
        final boolean hookupStatusFlag = getIntent().getBooleanExtra(HookUtil.POLICY_ACTIVITY_HOOK, false);
        String launcherHook = getIntent().getStringExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK);
        String policyName = getIntent().getStringExtra("policy_activity_name");
        
        Log.i(TAG, "isPolicyHook: " + hookupStatusFlag);
        Log.i(TAG, "hookedActivity: " + launcherHook);
        Log.i(TAG, "policyActivityName: " + policyName);

        // The Handler is created on the main thread in onCreate, so run() executes there after
        // 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Starting to launch next activity");
                // Finishing first keeps the splash off the back stack;
                // overridePendingTransition(0, 0) suppresses the close animation.
                finish();
                overridePendingTransition(0, 0);
                try {
                    String hookActivity = getIntent().getStringExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK);
                    // The flag is read again when the timer fires rather than in onCreate, so it
                    // reflects the stored value at launch time.
                    boolean agree = SharePrefUtils.getBooleanParam(FNSplashActivity.this, "fn_sp_permission", "fn_has_show_per_dialog", false);
                    //判断是否同意协议
                    if (hookupStatusFlag && !agree) {
                        Log.i(TAG, "Launching policy activity: " + HookUtil.POLICY_ACTIVITY_NAME);
                        Intent intent = new Intent();
                        // The original launcher class name is forwarded so the policy activity
                        // receives it.
                        intent.putExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK, hookActivity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setClass(FNSplashActivity.this, Class.forName(HookUtil.POLICY_ACTIVITY_NAME));
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Log.i(TAG, "Policy activity launched successfully");
                        return;
                    }
                    Log.i(TAG, "Launching activity: " + hookActivity);
                    Intent intent = new Intent();
                    // If the extra is absent, Class.forName throws, and the catch only logs it, so
                    // no next activity starts.
                    intent.setClass(FNSplashActivity.this, Class.forName(hookActivity));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    Log.i(TAG, "Activity launched successfully");
                } catch (Throwable e) {
                    Log.e(TAG, "Error launching activity: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    private void initView() {
        splashLayout = findViewById(getId("fn_splash_layout", "id"));
        splashImageView = findViewById(getId("fn_splash_image", "id"));

        // For any orientation other than landscape or portrait, no image is set.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            splashImageView.setImageResource(getId("fn_splash_land", "drawable"));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            splashImageView.setImageResource(getId("fn_splash_port", "drawable"));
        }

        splashLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));

        //全面屏配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // Immersive sticky flags (API 19+) hide the status and navigation bars; they reappear
        // briefly when swiped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //设置沉浸式全屏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }

        // The SDK is called by method name with null arguments.
        SsjjFNSDK.getInstance().invoke(this, "adaptCutout", null,null);

    }

    /**
     * Returns 0 when no resource of that name and type exists in this package.
     */
    private int getId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does nothing on the splash page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The call is forwarded only when the SDK reports that it supports this function name.
        if(SsjjFNSDK.getInstance().isSurportFunc("onAttachedToWindow")) {
            SsjjFNSDK.getInstance().invoke(this, "onAttachedToWindow", null, null);
        }
    }
}
