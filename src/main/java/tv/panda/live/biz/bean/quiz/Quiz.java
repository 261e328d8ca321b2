/*
 * Parses one quiz question from JSON into qid, title, score and a list of QuizOption entries, each
 * tagged with the question's qid.
 */
package tv.panda.live.biz.bean.quiz;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题器问题
 */
public class Quiz {

    /**
     * 问题ID
     */
    public String qid;
    /**
     * 问题描述
     */
    public String title;
    /**
     * 分值
     */
    public String score;

    /**
     * 选项
     */
    public ArrayList<QuizOption> options;

    /**
     * Returns true only for a non-null obj whose option array has entries; qid, title and score
     * are overwritten even when it returns false, and options then keeps its previous value.
     */
    public boolean parse(JSONObject obj) {
        boolean ret = false;

        if (obj != null) {
            qid = obj.optString("qid");
            title = obj.optString("title");
            score = obj.optString("score");
            JSONArray array = obj.optJSONArray("option");
            if (array != null && array.length() != 0) {
                int length = array.length();

                this.options = new ArrayList<>();
                for (int i = 0; i < length; ++i) {
                    JSONObject objItem = array.optJSONObject(i);
                    if (objItem != null) {
                        QuizOption mItem = new QuizOption();
                        mItem.no = objItem.optString("no");
                        mItem.text = objItem.optString("text");
                        mItem.qid = this.qid;
                        this.options.add(mItem);
                    }
                }

                // Still true when every element was a non-object and skipped, leaving options
                // empty.
                ret = true;
            }
        }

        return ret;
    }

}
