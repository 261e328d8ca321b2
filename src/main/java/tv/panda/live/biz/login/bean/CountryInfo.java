package tv.panda.live.biz.login.bean;

/**
 * A country of the login's country list: its name and its phone code ("86").
 */
public class CountryInfo {
    public String name;
    public String code;

    public CountryInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
