/*
 * Creates, in the content area, the fragment whose class name is stored in the intent extras under
 * KEY_CLASS, and passes those same extras as its arguments.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/** Hosts the page fragment named in the intent, with the intent's extras as its arguments. */
public class OperateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // The intent must carry extras with KEY_CLASS; Navigator.start always puts it there.
            getFragmentManager().beginTransaction().add(android.R.id.content,
                    Fragment.instantiate(this, args.getString(HtmlFullScreenFragment54.KEY_CLASS), args)).commit();
        }
    }
}
