package tv.panda.live.biz.bean.type;

import java.util.ArrayList;
import java.util.List;

/**
 * A category and its sub-categories; the list starts empty.
 */
public class LiveTypeInformation {
    public LiveType liveType;
    public List<LiveType> list = new ArrayList<>();
}
