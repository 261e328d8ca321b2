/*
 * One page of RoomItem entries with page number, page size and total room count; items starts
 * empty.
 */
package tv.panda.live.biz.bean.roomlist;

import java.util.ArrayList;
import java.util.List;

public class RoomList {

    /**
     * 列表
     */
    public List<RoomItem> items = new ArrayList<>();
    /**
     * 页码
     */
    public int page;
    /**
     * 每页数量
     */
    public int pageSize;
    /**
     * 总房间数
     */
    public int total;
}
