/*
 * Plain mutable holder for Halloween status; missing JSON keys in HalloweenApi fall back to these
 * same defaults.
 */
package tv.panda.live.xy.xyhalloween.bean;

public class HalloweenBean {

    public int status = 0;
    public int maxStep = 5;
    public int step = 1;
    public double max = 10000;
    public double current = 0;
}
