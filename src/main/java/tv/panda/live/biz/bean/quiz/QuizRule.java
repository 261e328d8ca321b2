/*
 * Parses a quiz rule's qid, logo and rule link from JSON.
 */
package tv.panda.live.biz.bean.quiz;

import android.text.TextUtils;

import org.json.JSONObject;

public class QuizRule {

    /**
     * 答题ID
     */
    public String qid;
    /**
     * 答题规则logo
     */
    public String logo;
    /**
     * 答题规则链接
     */
    public String rulelink;

    public boolean parse(JSONObject obj) {
        boolean ret = false;

        if (obj != null) {
            qid = obj.optString("qid");
            // A missing qid reads as the empty string and fails; logo and rulelink are then left
            // unchanged, though qid is overwritten.
            if (!TextUtils.isEmpty(qid)) {
                logo = obj.optString("logo");
                rulelink = obj.optString("rulelink");
                ret = true;
            }
        }

        return ret;
    }

}
