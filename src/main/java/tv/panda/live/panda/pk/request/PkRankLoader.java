/*
 * Loads the PK ranking through PkBiz under the tag "pkTop" and shows either the ranking or an
 * error message on the PKRankList passed to the constructor.
 */
package tv.panda.live.panda.pk.request;

import android.content.Context;
import android.text.TextUtils;

import tv.panda.live.biz.pk.PkBiz;
import tv.panda.live.panda.pk.view.PKRankList;

/**
 * @description: PkRank加载器
 */
public class PkRankLoader {

    private final PKRankList rankList;

    public PkRankLoader(PKRankList rankList) {
        this.rankList = rankList;
    }

    public void loadPkRank(Context context) {
        PkBiz.getInstance().fetchPkTop(context, "pkTop", new PkBiz.PkTopCallback() {
            @Override
            public void onTopLoaded(PkBiz.PkTopInfo pkRecordInfo) {
                rankList.showRank(pkRecordInfo);
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                // An empty or null server message falls back to the fixed text "加载失败", so the view
                // always has an error text to show.
                if (TextUtils.isEmpty(errmsg)) {
                    rankList.showError("加载失败");
                } else {
                    rankList.showError(errmsg);
                }
            }
        });
    }
}
