/*
 * Response whose data object wraps the list of new-anchor tasks, each with key, name and status.
 */
package tv.panda.live.biz2.model.newanchor;

import java.util.ArrayList;

import tv.panda.live.net2.ResponseModel;

/**
 * The new-anchor task list.
 */
public class NewAnchorTaskListModel extends ResponseModel {
    public TaskList data;

    public static class TaskList {
        public ArrayList<NewAnchorModel> anchorList;
    }
}
