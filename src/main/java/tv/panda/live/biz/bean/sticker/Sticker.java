/*
 * Describes a downloadable sticker, pairing the fields read from the server with local download
 * state such as the task and its progress. The boolean constructor sets only the placeholder flag.
 */
package tv.panda.live.biz.bean.sticker;

import tv.panda.live.server.download.DownloadInfo;

public class Sticker {

    public String englishName;
    public String name;
    public String description;
    public String imageUrl;
    public String bigImageUrl;
    public String downloadUrl;
    public String md5;
    public String enabled;
    public int defaultIcon;

    public DownloadInfo downloadTask;
    public int progress;
    public boolean placeholder = false;

    public Sticker() {}
    public Sticker(boolean placeholder){ this.placeholder = placeholder; }

    @Override
    public String toString() {
        // Renders the server fields as JSON-shaped text under the server's key names, with
        // defaultIcon quoted; the download task, progress and placeholder are left out.
        return "{\"ename\":\"" + englishName + "\",\"cname\":\""
                + name + "\",\"desc\":\"" + description + "\",\"img\":\""
                + imageUrl + "\",\"bigimg\":\"" + bigImageUrl
                + "\",\"downloadurl\":\"" + downloadUrl + "\",\"md5\":\""
                + md5 + "\",\"isable\":\"" + enabled + "\",\"defaultIcon\":\"" + defaultIcon + "\"" + "}";
    }
}
