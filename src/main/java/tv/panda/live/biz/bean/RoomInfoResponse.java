package tv.panda.live.biz.bean;

/** The anchor's room as the host page enters it: its name and its category (name and id). */
public class RoomInfoResponse {
    public final Data data = new Data();

    public static class Data {
        public String name = "";
        public String cateName = "";
        public String cateId = "";
    }
}
