/*
 * Parses a ranking snapshot: time, end time and a list of XycqUser rows, each filled by
 * XycqUser.parse.
 */
package tv.panda.live.biz.bean.xycq;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XycqInfoList {
    public long time;
    public long endTime;
    public ArrayList<XycqUser> rankList;

    /**
     * obj must not be null, since it is read without a check. Returns true only when rank_list is
     * present; time and endTime are written either way, 0 when absent, and non-object rows are
     * skipped.
     */
    public boolean parse(JSONObject obj) {
        boolean ret = false;

        time = obj.optLong("time");
        endTime = obj.optLong("end_time");
        JSONArray array = obj.optJSONArray("rank_list");
        if (null != array) {
            int length = array.length();

            this.rankList = new ArrayList<>();
            for (int i = 0; i < length; ++i) {
                JSONObject objItem = array.optJSONObject(i);
                if (objItem != null) {
                    XycqUser mItem = new XycqUser();
                    mItem.parse(objItem);
                    this.rankList.add(mItem);
                }
            }

            ret = true;
        }

        return ret;
    }

    @Override
    public String toString() {
        return "XYCQInfoList{" +
                "time=" + time +
                ", end_time=" + endTime +
                ", rank_list=" + rankList +
                '}';
    }
}
