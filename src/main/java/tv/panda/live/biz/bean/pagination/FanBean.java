package tv.panda.live.biz.bean.pagination;

/**
 * One fan in a PageResult.
 */
public class FanBean {
}
