package tv.panda.live.biz.bean.sesame;

/** A live category an applicant can choose: its shown name and its id. */
public class LiveTypeBean {
    public String name;
    public String id;

    public LiveTypeBean(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
