package tv.panda.live.push.message;

/**
 * durationSeconds defaults to 300 s. All fields are public and mutable.
 */
public class LimitConfig {
    public int multiplier = 1;
    public double maxAmount = 10000;  //单次允许最大数量
    public double maxTotal = 10000;  //最大总额
    public long durationSeconds = 300;


}
