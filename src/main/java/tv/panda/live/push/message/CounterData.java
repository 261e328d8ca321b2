/*
 * Plain holder of four numeric fields; toString always returns an empty string.
 */
package tv.panda.live.push.message;

public class CounterData {

    public int count;
    public long time;
    public long exp;
    public long gift;

    @Override
    public String toString() {
        return "";
    }
}
