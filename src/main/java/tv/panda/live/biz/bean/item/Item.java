/*
 * Plain data holder for one positioned entry with a title, count, description and url.
 */
package tv.panda.live.biz.bean.item;

public class Item {

    public int position;

    public String title;

    public int count;

    public String description;

    public String url;
}
