/*
 * Holds a guard total and a list of guard items, starting empty.
 */
package tv.panda.live.xy.guard.guardlist;

import java.util.ArrayList;
import java.util.List;

import tv.panda.live.biz.xingyan.XYBiz;

public class GuardListData {

    public int totalCount;
    public List<XYBiz.GuardItem> guards = new ArrayList<>();
}
