package tv.panda.live.biz2.model.welfare;

import java.util.ArrayList;

/**
 * A page of the winners of the anchor's welfare lotteries.
 */
public class MultiPersonWelfareRecordModel {
    public int total;
    public ArrayList<Record> list;

    public static class Record {
        public String rid;
        public String nickName;
        public String gift;
        public long time;
    }
}
