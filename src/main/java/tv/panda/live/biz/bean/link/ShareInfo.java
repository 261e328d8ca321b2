/*
 * Plain mutable holder for a share's title, content, url and image.
 */
package tv.panda.live.biz.bean.link;

public class ShareInfo {

    public String title;
    public String content;
    public String url;
    public String image;

}
