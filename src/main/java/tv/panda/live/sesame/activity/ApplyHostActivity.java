/*
 * Entry screen of the anchor application: three text views whose clicks open the real-name form,
 * the result of an earlier application, or the rules page in WebDetailActivity.
 */
package tv.panda.live.sesame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.ButterKnife;
import tv.panda.live.login.WebDetailActivity;
import tv.panda.live.sesame.R;

/**
 * Start of the anchor application: a new real-name authentication, the result of one already
 * sent, or the anchor rules to read.
 */
public class ApplyHostActivity extends AppCompatActivity {
    static final String RULES_URL = "https://m.live.example/sesame/rules";
    AppCompatTextView mTvNewAuth;
    AppCompatTextView mTvOldAuth;
    AppCompatTextView mTvReadDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libsesame_activity_apply_host);
        ButterKnife.bind(this);
    }

    /**
     * Matches the clicked view by identity against the three bound views, and any other view does
     * nothing; the rules page gets its title and address as the "title" and "link" extras.
     */
    public void onClick(View view) {
        if (view == mTvNewAuth) {
            startActivity(new Intent(this, HostIdentificationActivity.class));
        } else if (view == mTvOldAuth) {
            startActivity(new Intent(this, HostResultActivity.class));
        } else if (view == mTvReadDoc) {
            startActivity(new Intent(this, WebDetailActivity.class)
                    .putExtra("title", getString(R.string.pl_libsesame_rules)).putExtra("link", RULES_URL));
        }
    }
}
