/*
 * Lists the sub-types passed in the intent under EXTRA_TYPES. When one is tapped, it goes back as
 * this screen's result through TypeListActivity.finishWith, which sets RESULT_OK with the name, id
 * and key and then finishes.
 */
package tv.panda.live.panda.prepare;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.livetype.LiveTypeBean;
import tv.panda.live.panda.R;
import tv.panda.live.view.BaseActivity;

/** The sub-types of a category; the one chosen goes back as TypeListActivity's result. */
public class AllTypeListActivity extends BaseActivity implements LiveTypeListener {
    static final String EXTRA_TYPES = "types";

    RecyclerView mRecyclerView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_all_type_list);
        ButterKnife.bind(this);
        AllLiveTypeAdapter adapter = new AllLiveTypeAdapter(this);
        // The extra is the ArrayList that TypeListActivity puts in. The cast is unchecked because
        // getSerializableExtra returns only a Serializable.
        adapter.items = (List<LiveTypeBean>) getIntent().getSerializableExtra(EXTRA_TYPES);
        adapter.listener = this;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(String name, String typeId, String typeKey) {
        TypeListActivity.finishWith(this, name, typeId, typeKey);
    }
}
