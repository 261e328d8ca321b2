package tv.panda.live.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import tv.panda.live.broadcast.R;

/**
 * Dialog base: its layout, then its views, its title, its data, then the first load.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initTitle();
        initData();
        loadData();
    }

    protected void initView() {
    }

    protected void initTitle() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    /** The layout's title text, or null when it has none. */
    protected TextView getTitleView() {
        return (TextView) findViewById(R.id.tv_dialog_title);
    }
}
