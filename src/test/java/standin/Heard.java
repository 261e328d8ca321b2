/*
 * Test listeners that record how an asynchronous request ended, so a test thread can wait and then
 * assert. Each callback writes its fields before setting the volatile done flag, so a thread that
 * sees done also sees those fields. await loops through Session.await, which runs the main looper
 * until done holds. result then turns a recorded failure into an AssertionError. Biz does the same
 * for PandaBiz callbacks.
 */
package standin;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;

/** What a biz2 request's listener heard. */
public class Heard<T extends ResponseModel> implements RequestListener<T> {
    public volatile String reqId;
    public volatile T model;
    public volatile String errCode;
    public volatile String msg;
    private volatile boolean done;

    @Override
    public void onSuccess(String reqId, T response) {
        this.reqId = reqId;
        this.model = response;
        done = true;
    }

    @Override
    public void onFailure(String reqId, String errCode, String msg) {
        this.reqId = reqId;
        this.errCode = errCode;
        this.msg = msg;
        done = true;
    }

    public Heard<T> await() throws InterruptedException {
        Session.await(() -> done);
        return this;
    }

    /** The model, after it came; a failure fails the test. */
    public T result() throws InterruptedException {
        await();
        // A failure is told apart by errCode alone: a failure with a null code returns the null
        // model as if it had succeeded.
        if (errCode != null) {
            throw new AssertionError("failed: " + errCode + " " + msg);
        }
        return model;
    }

    /** What a biz callback heard: a result through got(), or a failure. */
    public static class Biz implements PandaBiz.Callback {
        public volatile Object value;
        public volatile String errno;
        public volatile String errmsg;
        private volatile boolean done;

        @Override
        public void onFailure(String errno, String errmsg) {
            this.errno = errno;
            this.errmsg = errmsg;
            done = true;
        }

        /**
         * Subclasses call this from their success methods, with the value the test should read.
         */
        protected void got(Object value) {
            this.value = value;
            done = true;
        }

        public Biz await() throws InterruptedException {
            Session.await(() -> done);
            return this;
        }

        /** The result, after it came; a failure fails the test. */
        public Object result() throws InterruptedException {
            await();
            // As above, only a non-null errno counts as failure here.
            if (errno != null) {
                throw new AssertionError("failed: " + errno + " " + errmsg);
            }
            return value;
        }
    }
}
