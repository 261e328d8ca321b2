/*
 * Renames the room: the input starts from DetailConstants.roomName, and saving trims the text,
 * refuses an empty one, and sends it through LiveInfoBiz. On success the stored room name is
 * updated and the screen finishes with RESULT_OK, which DetailEditActivity's REQUEST_RENAME branch
 * answers by reading the name back from DetailConstants.
 */
package tv.panda.live.detail.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import butterknife.ButterKnife;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.detail.R;
import tv.panda.live.detail.data.DetailConstants;

/**
 * Renames the room: starts from the name in DetailConstants and saves the new one there once the
 * server takes it; an empty name is refused.
 */
public class AnchorDetailRenameRoomActivity extends AppCompatActivity {
    private static final String TAG = "RenameRoomActivity";
    AppCompatEditText input;
    AppCompatImageView clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libdetail_activity_rename_room);
        ButterKnife.bind(this);
        input.setText(DetailConstants.roomName);
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Clears the input when the view passed is the clear icon; any other view is ignored.
     */
    public void onClick(View view) {
        if (view == clear) {
            input.setText("");
        }
    }

    private void save() {
        final String name = String.valueOf(input.getText()).trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.pl_libdetail_room_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        LiveInfoBiz.getInstance().updateRoomName(this, TAG, name, new LiveInfoBiz.DataCallback() {
            @Override
            public void onData(JSONObject data) {
                // optString falls back to the trimmed name that was sent, so an answer without
                // "name" still updates the stored room name.
                DetailConstants.roomName = data.optString("name", name);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                Toast.makeText(AnchorDetailRenameRoomActivity.this, getString(R.string.pl_libdetail_save_failed, errmsg), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
