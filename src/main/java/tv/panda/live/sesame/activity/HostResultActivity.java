/*
 * Loads the applicant's audit status from LiveInfoBiz and shows it as a picture, a text and a
 * button label. Status "1" shows passed and "0" shows auditing. Any other value, including an
 * empty or missing one, shows refused with the server's reason, and only that case sets refused.
 * onClick opens a new form when refused is set and closes this screen in every case. A failed load
 * shows the error message and closes the screen at once.
 */
package tv.panda.live.sesame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import butterknife.ButterKnife;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.sesame.R;

/**
 * The application's audit result: auditing, passed, or refused with the reason; after a refusal
 * the button opens the form again, otherwise it closes the screen.
 */
public class HostResultActivity extends AppCompatActivity {
    private static final String TAG = "HostResultActivity";
    SimpleDraweeView mIvResult;
    AppCompatButton mBtnSubmit;
    AppCompatTextView mTvSesameAuthResult;
    View mLoadingPage;
    View mLayoutResult;
    /**
     * Read by onClick; it stays false until the status arrives, so a click before then only closes
     * the screen.
     */
    private boolean refused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libsesame_activity_host_result);
        ButterKnife.bind(this);
        LiveInfoBiz.getInstance().fetchApplyResult(this, TAG, new LiveInfoBiz.DataCallback() {
            @Override
            public void onData(JSONObject data) {
                String status = data.optString("status");
                // optString gives "" for a missing status, and that counts as refused here.
                refused = !"0".equals(status) && !"1".equals(status);
                if ("1".equals(status)) {
                    show(R.drawable.pl_libsesame_result_passed, getString(R.string.pl_libsesame_passed), R.string.pl_libsesame_done);
                } else if ("0".equals(status)) {
                    show(R.drawable.pl_libsesame_result_auditing, getString(R.string.pl_libsesame_auditing), R.string.pl_libsesame_done);
                } else {
                    show(R.drawable.pl_libsesame_result_refused, getString(R.string.pl_libsesame_refused, data.optString("reason")), R.string.pl_libsesame_apply_again);
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                refused = false;
                Toast.makeText(HostResultActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Swaps the loading page for the result layout and fills it in; image and button are resource
     * ids, and text is already formatted.
     */
    private void show(int image, String text, int button) {
        mLoadingPage.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.VISIBLE);
        mIvResult.setActualImageResource(image);
        mTvSesameAuthResult.setText(text);
        mBtnSubmit.setText(button);
    }

    public void onClick(View view) {
        if (refused) {
            startActivity(new Intent(this, HostIdentificationActivity.class));
        }
        finish();
    }
}
