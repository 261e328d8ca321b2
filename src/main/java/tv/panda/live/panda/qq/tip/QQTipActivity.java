/*
 * Binds the views, then puts one fixed drawable into the image view; there is nothing else on this
 * screen.
 */
package tv.panda.live.panda.qq.tip;

import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;

import butterknife.ButterKnife;
import tv.panda.live.panda.R;
import tv.panda.live.view.BaseActivity;

/** Shows where a QQ group's number and link are found. */
public class QQTipActivity extends BaseActivity {
    SimpleDraweeView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_qq_tip);
        ButterKnife.bind(this);
        mImageView.setActualImageResource(R.drawable.pl_libpanda_qq_tip);
    }
}
