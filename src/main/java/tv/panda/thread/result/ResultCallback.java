/*
 * Single-method callback that receives a ResultInfo describing an outcome.
 */
package tv.panda.thread.result;

public interface ResultCallback {

    public void onResult(ResultInfo data);
}
