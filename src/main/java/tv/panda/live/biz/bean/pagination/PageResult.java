/*
 * Holds one page of FanBean items plus pageIndex and pageCount values.
 */
package tv.panda.live.biz.bean.pagination;

import java.util.ArrayList;
import java.util.List;

public class PageResult {

    public int pageIndex;
    public int pageCount;
    public List<FanBean> items = new ArrayList<>();

}
