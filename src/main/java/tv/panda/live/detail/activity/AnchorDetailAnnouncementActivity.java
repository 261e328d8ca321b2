/*
 * Edits the room's announcement: on create it fetches the room's base info for the room id kept in
 * DetailConstants and puts the current notice in the input. Saving trims the text, refuses an
 * empty one with a toast, and sends it through LiveInfoBiz. On success the screen returns
 * RESULT_OK and closes; on failure it shows the server's message and stays open.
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
import tv.panda.live.biz.bean.EnterRoomInfo;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.detail.R;
import tv.panda.live.detail.data.DetailConstants;

/**
 * The room's announcement: shows the current one and saves the edited text; an empty
 * announcement is refused.
 */
public class AnchorDetailAnnouncementActivity extends AppCompatActivity {
    private static final String TAG = "AnnouncementActivity";
    AppCompatEditText input;
    AppCompatImageView clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libdetail_activity_announcement);
        ButterKnife.bind(this);
        // The clear icon only empties the input; the stored announcement changes only through
        // save.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The room id comes from DetailConstants, which DetailActivity.fill sets from the
        // profile's rid.
        LiveInfoBiz.getInstance().fetchRoomBaseInfo(this, TAG, DetailConstants.roomId, new LiveInfoBiz.RoomInfoCallback() {
            @Override
            public void onRoomInfo(EnterRoomInfo info) {
                input.setText(info.roomInfo.notice);
            }

            // A failed fetch is ignored, leaving the input empty for a new text.
            @Override
            public void onFailure(String errno, String errmsg) {
            }
        });
    }

    private void save() {
        // Trimming makes blank text count as empty: "   " becomes "" and is refused, while " Hi "
        // is sent as "Hi".
        String notice = String.valueOf(input.getText()).trim();
        if (notice.isEmpty()) {
            Toast.makeText(this, R.string.pl_libdetail_announcement_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        LiveInfoBiz.getInstance().updateAnnouncement(this, TAG, notice, new LiveInfoBiz.DataCallback() {
            @Override
            public void onData(JSONObject data) {
                Toast.makeText(AnchorDetailAnnouncementActivity.this, R.string.pl_libdetail_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                Toast.makeText(AnchorDetailAnnouncementActivity.this, getString(R.string.pl_libdetail_save_failed, errmsg), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
