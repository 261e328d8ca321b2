/*
 * Main-thread runnable that hands a fetched BeanModel to the presenter's current PrepareCallback
 * through onBeanResult, passing empty code and message strings to mark success.
 */
package tv.panda.live.panda.prepare;

import tv.panda.live.biz.bean.BeanModel;

final class BeanSuccessTask implements Runnable {
    private final BeanCallback callback;
    private final BeanModel bean;

    private BeanSuccessTask(BeanCallback callback, BeanModel bean) {
        this.callback = callback;
        this.bean = bean;
    }

    public static Runnable create(final BeanCallback callback, final BeanModel bean) {
        return new BeanSuccessTask(callback, bean);
    }

    @Override
    public void run() {
        LivePreparePresenter.PrepareCallback callbackPub = (LivePreparePresenter.PrepareCallback) callback.presenter.callbackRef.get();
        // Delivery is skipped when the weak callback reference has already been cleared.
        if (callbackPub != null) {
            callbackPub.onBeanResult(true, bean, "", "");
        }
    }
}
