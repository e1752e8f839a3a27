/*
 * Sets up the app process before any activity runs. attachBaseContext reads the stored agreement
 * flag and installs the launch hook when the custom splash is enabled or the user has not agreed
 * yet, then loads MultiDex if that library is on the classpath. onCreate registers lifecycle
 * callbacks that keep a static list of live activities, and finishAllActivity finishes every
 * activity in that list.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.FNSDKLIbApplication;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.RefUtil;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;

import java.util.ArrayList;

/**
 * 目的:在Application中初始化数据
 */
public class FN4399HzApplication extends FNSDKLIbApplication{
    public static FNAdapter4399Hezi mAdapter;
    private static final int SPLASH_REQUEST_CODE = 4399;

    /**
     * Each activity is added when it is created and removed when it is destroyed. finishAllActivity
     * finishes whatever is held here.
     */
    static ArrayList<Activity> mActivityList = new ArrayList<Activity>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The flag is read from preference file "fn_sp_permission" under key
        // "fn_has_show_per_dialog", and it defaults to false, so a first install counts as not
        // agreed.
        boolean agree = SharePrefUtils.getBooleanParam(base, "fn_sp_permission", "fn_has_show_per_dialog", false);
        //如果使用自定义闪屏页 或者没有同意协议则走hook
        if (FNConfig4399Hezi.isUseNativeSplash || !agree) {
            // attachBaseContext runs before any activity is created, so the replaced
            // Instrumentation is already in place when the launcher activity is instantiated.
            HookUtil.hookLaunchActivity(base);
        }
        installMultiDex();
    }

    private void installMultiDex() {
        try {
            // The class is looked up by name, so nothing breaks when the library is absent: the
            // Throwable is caught and only logged.
            Class<?> clazz = Class.forName("android.support.multidex.MultiDex");
            RefUtil.invokeStatic(clazz, "install", new Class[]{Context.class}, new Object[]{this});
            LogUtil.i("MultiDex install");

        } catch (Throwable e) {
            LogUtil.i("MultiDex install fail");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only activities created after this registration enter mActivityList.
        registerActivityLifecycleCallbacks(mCallbacks);

    }

    private Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivityList.add(activity);
            LogUtil.i("添加一个activity" + activity.getLocalClassName() +
                    mActivityList.size());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtil.i("删除一个activity" + activity.getLocalClassName());
            // Removal goes through equals, which for activities is identity, so only this instance
            // is dropped.
            mActivityList.remove(activity);
        }
    };

    /**
     * 关闭所有的activity
     */
    public static void finishAllActivity() {
        // finish() only requests closing, and each entry leaves the list later in
        // onActivityDestroyed, so the list still holds them when this returns.
        if (mActivityList != null && mActivityList.size() > 0) {
            for (Activity activity : mActivityList) {
                activity.finish();
            }
        }
    }




}
