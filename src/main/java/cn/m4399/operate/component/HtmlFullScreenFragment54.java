/*
 * The base full-screen page. Navigator collects the fragment class and URL into a Bundle and
 * starts the host activity with it as extras. OperateActivity then reads the class name back under
 * KEY_CLASS and instantiates it with the same Bundle as arguments.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.support.app.HtmlFragment;

/** A full-screen SDK page, opened in an activity by the navigator from create(). */
public class HtmlFullScreenFragment54 extends HtmlFragment {
    /**
     * The extras key that OperateActivity uses to find which fragment class to create.
     */
    static final String KEY_CLASS = "fragment";

    public static Navigator create() {
        return new Navigator();
    }

    public static class Navigator {
        private final Bundle args = new Bundle();

        Navigator() {
            // Defaults the page to this base class until clazz() names a subclass.
            args.putString(KEY_CLASS, HtmlFullScreenFragment54.class.getName());
        }

        public Navigator clazz(Class<? extends HtmlFullScreenFragment54> clazz) {
            // The class is stored by name, so it must be a public class with a no-argument
            // constructor for Fragment.instantiate to create it.
            args.putString(KEY_CLASS, clazz.getName());
            return this;
        }

        public Navigator navigation(int style) {
            return this;
        }

        public Navigator url(String url) {
            args.putString(KEY_URL, url);
            return this;
        }

        public void start(Activity activity, Class<? extends Activity> host) {
            // Every argument collected so far becomes an intent extra for the host activity.
            activity.startActivity(new Intent(activity, host).putExtras(args));
        }
    }
}
