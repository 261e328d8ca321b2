/*
 * Fixes CallbackListener's type to String so subclasses only implement onResult.
 */
package tv.panda.statistic.device;

import tv.panda.statistic.rbistatistics.net.CallbackListener;

public abstract class StringCallback implements CallbackListener<String> {
    @Override
    public abstract void onResult(String result);
}
