/*
 * Shows the server's live categories in a list and returns the one tapped. onCreate wires the
 * adapter with this activity as its listener, then asks LiveInfoBiz for the categories. On success
 * they replace the loading view; on failure the error view shows. A tap reaches onTypeSelected,
 * which sets RESULT_OK with the name and id extras and closes the screen.
 */
package tv.panda.live.sesame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.sesame.LiveTypeBean;
import tv.panda.live.biz.bean.type.LiveTypeInformation;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.sesame.R;
import tv.panda.live.sesame.adpter.ApplyLiveTypeAdapter;

/**
 * Picks the live category of the application from the server's category list; the chosen
 * name and id go back to the form.
 */
public class ApplyLiveTypeActivity extends AppCompatActivity implements ApplyLiveTypeAdapter.OnTypeSelectListener {
    /**
     * HostIdentificationActivity reads these extra keys in onActivityResult, so a change to either
     * key must be made there too.
     */
    static final String EXTRA_TYPE_NAME = "type_name";
    static final String EXTRA_TYPE_ID = "type_id";
    private static final String TAG = "ApplyLiveTypeActivity";
    View mLoadingView;
    View mLoadErrorView;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libsesame_activity_apply_live_type);
        ButterKnife.bind(this);
        final ApplyLiveTypeAdapter adapter = new ApplyLiveTypeAdapter(this);
        adapter.listener = this;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        LiveInfoBiz.getInstance().fetchCateShow(this, TAG, new LiveInfoBiz.LiveTypeCallback() {
            @Override
            public void onLiveTypes(List<LiveTypeInformation> beanList) {
                List<LiveTypeBean> types = new ArrayList<>();
                for (LiveTypeInformation information : beanList) {
                    // Each category becomes a LiveTypeBean built from its cname and ename, kept in
                    // the server's order.
                    types.add(new LiveTypeBean(information.liveType.cname, information.liveType.ename));
                }
                adapter.setTypes(types);
                mLoadingView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                // On failure the list stays hidden and no retry is made here, so the error view is
                // where the screen ends.
                mLoadingView.setVisibility(View.GONE);
                mLoadErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTypeSelected(String selectType, String id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TYPE_NAME, selectType).putExtra(EXTRA_TYPE_ID, id));
        finish();
    }
}
