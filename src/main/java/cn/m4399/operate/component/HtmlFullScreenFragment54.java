package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.HtmlFragment;

/** A full-screen SDK page, opened in an activity by the navigator from create(); navigation 1 adds a close bar. */
public class HtmlFullScreenFragment54 extends HtmlFragment {
    static final String KEY_CLASS = "fragment";
    private static final String KEY_NAVIGATION = "navigation";

    public static Navigator create() {
        return new Navigator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments().getInt(KEY_NAVIGATION) != 1) {
            return page;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(getActivity());
        close.setText(Res.string("m4399_ope_web_close"));
        close.setOnClickListener(v -> getActivity().finish());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public static class Navigator {
        private final Bundle args = new Bundle();

        Navigator() {
            args.putString(KEY_CLASS, HtmlFullScreenFragment54.class.getName());
        }

        public Navigator clazz(Class<? extends HtmlFullScreenFragment54> clazz) {
            args.putString(KEY_CLASS, clazz.getName());
            return this;
        }

        public Navigator navigation(int style) {
            args.putInt(KEY_NAVIGATION, style);
            return this;
        }

        public Navigator url(String url) {
            args.putString(KEY_URL, url);
            return this;
        }

        public void start(Activity activity, Class<? extends Activity> host) {
            activity.startActivity(new Intent(activity, host).putExtras(args));
        }
    }
}
