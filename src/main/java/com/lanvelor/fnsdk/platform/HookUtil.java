/*
 * Replaces ActivityThread's Instrumentation through reflection with a proxy whose newActivity
 * intercepts the launcher activity. For a MAIN/LAUNCHER intent, the proxy picks the splash or
 * policy activity class instead and stores the original class name and a policy flag in the intent
 * extras, which FNSplashActivity later reads. hookLaunchActivity stores the context that the proxy
 * later uses to read the agreement flag, so it must run before the launcher activity is created.
 * The reflective field helpers print the stack trace and return null when the class or field is
 * missing.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanvelor.fnsdk.core.support.v4.app.ActivityCompat;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;

import java.lang.reflect.Field;
import java.util.Set;

public class HookUtil {

    private static final String TAG = "HookUtil";

    public static final String LAUNCHER_ACTIVITY_HOOK = "launcher_activity_hook";
    public static final String POLICY_ACTIVITY_HOOK = "policy_activity_hook";
    public static final String SPLASH_ACTIVITY_NAME = "com.lanvelor.fnsdk.platform.FNSplashActivity";
    public static final String POLICY_ACTIVITY_NAME = "com.lanvelor.fnsdk.tool.privacy_policy.FNPolicyActivity";

    /**
     * Returns true only if the activity is declared for this package; NameNotFoundException yields
     * false.
     */
    private static boolean isActivityExist(PackageManager packageManager, String pkg, String activity) {
        try {
            ComponentName component = new ComponentName(pkg, activity);
            ActivityInfo ai = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            return ai != null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Activity not found: " + activity);
            return false;
        }
    }

    /**
     * Reads a declared, possibly private, field of the named class from receiver; it returns null
     * on failure.
     */
    private static Object getField(String className, String key, Object receiver) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object getField(Class<?> clazz, String key, Object receiver) {
        try {
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a static field: for a static field the receiver argument is ignored, so passing the
     * Class works.
     */
    private static Object getField(String className, String key) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            return field.get(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the accessible Field itself, so the caller can read it from a receiver obtained
     * separately.
     */
    private static Field getField(Class<?> clazz, String key) {
        try {
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void setField(Class<?> clazz, Object receiver, String key, Object value) {
        try {
            Field field = clazz.getDeclaredField(key);
            field.setAccessible(true);
            field.set(receiver, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by hookLaunchActivity and read by the proxy when the launcher activity is created.
     */
    private static Context sContext;

    public static void hookLaunchActivity(Context context) {
        sContext = context;
        try {
            // The base passed from attachBaseContext is a ContextImpl, whose mMainThread field
            // holds the process's ActivityThread.
            Object mMainThread = getField(Class.forName("android.app.ContextImpl"), "mMainThread", context);
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            // The current Instrumentation is wrapped so the proxy can call it; if the field lookup
            // returns null, get throws and the catch only logs it.
            setField(activityThread, mMainThread, "mInstrumentation", new ProxyInstrumentation((Instrumentation) getField(activityThread, "mInstrumentation").get(mMainThread), context.getPackageManager(), context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找ActivityCompat的requestPermissions方法
     */
    public static void hookRequestPermission() {
        try {
            Class<?> clazz = Class.forName("android.support.v4.app.ActivityCompat");
            clazz.getDeclaredMethod("requestPermissions", Activity.class, String[].class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class HookActivityActivityCompat extends ActivityCompat {
    }

    /**
     * Only newActivity is overridden and passed to the wrapped instance; every other call runs the
     * base Instrumentation code.
     */
    private static class ProxyInstrumentation extends Instrumentation {
        private Instrumentation instrumentation;
        private PackageManager packageManager;
        private String packageName;

        public ProxyInstrumentation(Instrumentation instrumentation, PackageManager packageManager, String packageName) {
            this.instrumentation = instrumentation;
            this.packageManager = packageManager;
            this.packageName = packageName;
        }

        @Override
        public Activity newActivity(ClassLoader classLoader, String className, Intent intent) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException {
            // Only an intent with ACTION_MAIN and CATEGORY_LAUNCHER is redirected; all other
            // activities are created unchanged.
            String action = intent.getAction();
            Set<String> categories = intent.getCategories();
            String intentName = "";
            if (categories != null && !TextUtils.isEmpty(action) &&
                    action.equals(Intent.ACTION_MAIN)
                    && intent.getCategories().contains(
                    Intent.CATEGORY_LAUNCHER)) {

                Log.i(TAG, "Hooking launcher activity. Original className: " + className);
                
                //检查是否使用自定义闪屏页
                boolean isUseNativeSplash = FNConfig4399Hezi.isUseNativeSplash;
                // Default target: the splash page when enabled, otherwise the policy activity.
                String hookActivity = isUseNativeSplash ? SPLASH_ACTIVITY_NAME : POLICY_ACTIVITY_NAME;
                
                boolean agreement = SharePrefUtils.getBooleanParam(sContext, "fn_sp_permission", "fn_has_show_per_dialog", false);

                //协议页存在且未同意协议时走协议流程，否则按是否使用闪屏页处理
                if (isActivityExist(packageManager, packageName, POLICY_ACTIVITY_NAME) && !agreement) {
                    // 将目标类名传递，最终在闪屏页面判断到底应该启动什么页面
                    intent.putExtra(LAUNCHER_ACTIVITY_HOOK, className);
                    // Here hookActivity keeps its default. For example, with native splash off, a
                    // declared policy activity and no agreement, the policy activity is created
                    // with extras {launcher_activity_hook: original, policy_activity_hook: true}.
                    intent.putExtra(POLICY_ACTIVITY_HOOK, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    Log.i(TAG, "Found FNPolicyActivity, will hook policy flow. Original main: " + className);
                } else {
                    // This branch runs when the user has agreed or the policy activity is not
                    // declared.
                    intent.putExtra(LAUNCHER_ACTIVITY_HOOK, className);
                    intent.putExtra(POLICY_ACTIVITY_HOOK, false);
                    Log.i(TAG, "FNPolicyActivity not found, hooking main activity: " + className);

                    // 未使用自定义闪屏页时不替换启动Activity
                    if(!isUseNativeSplash) {
                        // A null target leaves intentName empty below, so the original class is
                        // created.
                        hookActivity = null;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                }
                // With native splash on, this is always the splash page, which later reads the
                // extras to choose between the policy activity and the original.
                intentName = hookActivity;
            }

            // TextUtils.isEmpty is true for both null and "", so non-launcher intents and cleared
            // targets take the normal path.
            if (TextUtils.isEmpty(intentName)) {
                //默认其他情况正常跳转
                Log.i(TAG, "intentName is null, className is " + className);
                return instrumentation.newActivity(classLoader, className,
                        intent);
            } else {
                Log.i(TAG, "intentName is " + intentName);
                // The instance returned is of the substituted class, while the intent still
                // carries the original class name in its extras.
                return instrumentation.newActivity(classLoader, intentName, intent);
            }
        }
    }

}
