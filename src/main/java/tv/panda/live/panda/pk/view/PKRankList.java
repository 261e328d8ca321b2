/*
 * A vertical view that shows either a PK ranking or an error. showRank hides the error, fills the
 * own line from info.top and info.win, and rebuilds one TextView row per item. showError clears
 * the rows and shows the message.
 */
package tv.panda.live.panda.pk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.panda.live.biz.pk.PkBiz;
import tv.panda.live.panda.R;

/**
 * The PK top list: the anchor's own place and wins, then one line per ranked anchor; or the
 * message of a load that failed.
 */
public class PKRankList extends LinearLayout {
    private final TextView mine;
    private final LinearLayout rows;
    private final TextView error;

    public PKRankList(Context context) {
        this(context, null);
    }

    public PKRankList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pl_libpanda_view_pk_rank, this);
        mine = findViewById(R.id.tv_pk_rank_mine);
        rows = findViewById(R.id.ll_pk_rank_items);
        error = findViewById(R.id.tv_pk_rank_error);
    }

    public void showRank(PkBiz.PkTopInfo info) {
        error.setVisibility(View.GONE);
        mine.setText(getContext().getString(R.string.pk_rank_mine, info.top, info.win));
        // The rows are cleared first, so a repeated call replaces the list instead of appending to
        // it.
        rows.removeAllViews();
        for (PkBiz.PkTopInfo.PkTopItem item : info.items) {
            TextView row = new TextView(getContext());
            row.setText(getContext().getString(R.string.pk_rank_item, item.top, item.nickName, item.win));
            rows.addView(row);
        }
    }

    public void showError(String msg) {
        // The own-rank line keeps its last text here; only the rows and the error line change.
        rows.removeAllViews();
        error.setVisibility(View.VISIBLE);
        error.setText(msg);
    }
}
