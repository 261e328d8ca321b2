/*
 * Mutable holder for one monster's status, step, max, current value and seconds left, with a copy
 * constructor that copies all five fields and rejects null.
 */
package tv.panda.live.xy.xymonster.bean;

/**
 *  怪兽数据
 */
public class MonsterBean {

    public int status = 0;

    public int step = 1;

    public double max = 10000;

    public double current = 10000;

    public long leftTime = 300;


    public MonsterBean() {

    }

    public MonsterBean(MonsterBean bean) {
        if (bean == null) {
            throw new NullPointerException("bean can not be null");
        }
        this.status = bean.status;
        this.step = bean.step;
        this.max = bean.max;
        this.current = bean.current;
        this.leftTime = bean.leftTime;
    }

}
