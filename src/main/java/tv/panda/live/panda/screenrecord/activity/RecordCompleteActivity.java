/*
 * Activity whose only work is showing the activity_record_complete layout, set in onCreate after
 * BaseActivity's own onCreate has run.
 */
package tv.panda.live.panda.screenrecord.activity;

import android.os.Bundle;

import tv.panda.live.panda.R;
import tv.panda.live.view.BaseActivity;

public class RecordCompleteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_record_complete);
    }
}
