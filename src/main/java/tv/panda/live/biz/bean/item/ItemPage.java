/*
 * Plain holder for one page of results, with keys for paging and sorting.
 */
package tv.panda.live.biz.bean.item;

import java.util.List;

public class ItemPage {

    public String pageKey;

    public String sortKey;

    public String nextKey;

    public String prevKey;

    public List<ItemGroup> items;

    public List<Item> entries;
}
