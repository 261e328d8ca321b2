/*
 * Shows the anchor's profile: on create it fetches the anchor detail through LiveInfoBiz, copies
 * it into the static DetailConstants with fill, and asks DetailView to draw. DetailView reports
 * taps back through the DetailContract.Presenter methods, of which only the info and announcement
 * taps open screens. The edit screens write their changes into DetailConstants, so returning here
 * redraws from it without a new fetch. A failed fetch only shows a toast with the server's
 * message.
 */
package tv.panda.live.detail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.bean.sticker.Sticker;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.detail.R;
import tv.panda.live.detail.activity.mvp.DetailContract;
import tv.panda.live.detail.activity.mvp.view.DetailView;
import tv.panda.live.detail.data.DetailConstants;

/**
 * The anchor's profile: loads it from the server into DetailConstants and shows it through
 * DetailView; its taps open the edit and announcement screens.
 */
public class DetailActivity extends AppCompatActivity implements DetailContract.Presenter {
    private static final String TAG = "DetailActivity";
    private DetailView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libdetail_activity_detail);
        detailView = new DetailView(this);
        detailView.setPresenter(this);
        // The answer is stored by fill before showInitialData is called, so the view is drawn
        // after DetailConstants holds the new profile.
        LiveInfoBiz.getInstance().fetchAnchorDetail(this, TAG, new LiveInfoBiz.DataCallback() {
            @Override
            public void onData(JSONObject data) {
                fill(data);
                detailView.showInitialData();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                Toast.makeText(DetailActivity.this, getString(R.string.pl_libdetail_load_failed, errmsg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Keeps the profile's fields where both profile screens read them. */
    static void fill(JSONObject data) {
        // Missing keys fall back to optString's "", optLong's and optInt's 0 and the 0 given for
        // the experience values, so a partial answer still sets every field here.
        DetailConstants.avatarUrl = data.optString("avatar");
        DetailConstants.nickname = data.optString("nickName");
        DetailConstants.maobi = data.optString("maobi");
        DetailConstants.bamboo = data.optString("bamboo");
        DetailConstants.fans = data.optLong("fans");
        DetailConstants.height = data.optLong("height");
        DetailConstants.anchorLevel = data.optInt("level");
        DetailConstants.anchorLevelExp = data.optDouble("exp", 0);
        DetailConstants.anchorLevelMax = data.optDouble("next_exp", 0);
        DetailConstants.userLevel = data.optString("user_level");
        DetailConstants.userLevelExp = data.optDouble("user_exp", 0);
        DetailConstants.userLevelMax = data.optDouble("user_next_exp", 0);
        DetailConstants.roomId = data.optString("rid");
        DetailConstants.roomName = data.optString("name");
        DetailConstants.email = data.optString("email");
        // Each contributor becomes a Sticker with its nickname and avatar; a missing
        // "contributors" array leaves an empty list rather than null, and the stored list is
        // replaced whole, not appended to.
        List<Sticker> contributors = new ArrayList<>();
        JSONArray list = data.optJSONArray("contributors");
        for (int i = 0; list != null && i < list.length(); i++) {
            Sticker contributor = new Sticker();
            contributor.name = list.optJSONObject(i).optString("nickName");
            contributor.imageUrl = list.optJSONObject(i).optString("avatar");
            contributors.add(contributor);
        }
        DetailConstants.contributors = contributors;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the edit screens change the name and avatar kept in DetailConstants
        detailView.showInitialData();
    }

    @Override
    public void onInfoClick() {
        // The edit screen is opened without asking for a result; onRestart picks up its changes
        // when the user comes back.
        startActivity(new Intent(this, DetailEditActivity.class));
    }

    @Override
    public void onAnnouncementClick() {
        startActivity(new Intent(this, AnchorDetailAnnouncementActivity.class));
    }

    // The program has no screens for the contributor list, earnings, letters and level rules.
    @Override
    public void onContributorClick() {
    }

    @Override
    public void onEarnDetailClick() {
    }

    @Override
    public void onPersonalLetterClick() {
    }

    @Override
    public void onAnchorLevelClick() {
    }
}
