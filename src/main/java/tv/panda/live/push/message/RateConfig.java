/*
 * Plain mutable holder of default limits; no code here checks the values.
 */
package tv.panda.live.push.message;

public class RateConfig {
    public int countLimit = 5;   //发送次数限制
    public int countStep = 1;  //每次增加的间隔
    public double maxValue = 10000;  //最大面额，默认1W
    public double minValue = 0;  //最小面额
}
