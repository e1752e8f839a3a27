/*
 * Consent screen whose layout and buttons are resolved by resource name at runtime. Agreeing
 * writes fn_has_show_per_dialog into fn_sp_permission, the same flag FNAdapter4399Hezi reads, and
 * then opens the activity class named in the HookUtil.LAUNCHER_ACTIVITY_HOOK extra. Either button
 * finishes this screen.
 */
package com.lanvelor.fnsdk.tool.privacy_policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvelor.fnsdk.platform.HookUtil;

/** The consent page: agree stores the flag and starts the launcher class from the extra; disagree leaves. */
public class FNPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getId("fn_activity_policy", "layout"));
        findViewById(getId("fn_policy_agree", "id")).setOnClickListener(v -> {
            getSharedPreferences("fn_sp_permission", Context.MODE_PRIVATE).edit().putBoolean("fn_has_show_per_dialog", true).apply();
            // The extra must hold the class name of an activity in this app, because setClassName
            // uses this context's package.
            startActivity(new Intent().setClassName(this, getIntent().getStringExtra(HookUtil.LAUNCHER_ACTIVITY_HOOK)));
            finish();
        });
        findViewById(getId("fn_policy_disagree", "id")).setOnClickListener(v -> finish());
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource matches, so a missing layout or button name
        // fails at setContentView or findViewById.
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
