package tv.panda.live.biz.bean.item;

/**
 * A group of items in an ItemPage.
 */
public class ItemGroup {
}
