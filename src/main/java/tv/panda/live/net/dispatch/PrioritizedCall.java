package tv.panda.live.net.dispatch;

import android.support.annotation.NonNull;

import okhttp3.ac;

import retrofit2.b_2;

/**
 * Ordered by sequence, lowest first. Both calls need a sequence set before comparing, or unboxing
 * the null Integer throws.
 */
public class PrioritizedCall<T> implements Comparable {

    private b_2<ac> call;
    private Integer sequence;
    private boolean canceled = false;
    private Object tag;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareSequence((PrioritizedCall) o);
    }

    public PrioritizedCall<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public final PrioritizedCall<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * 取消网络请求
     */
    public void cancel() {
        // setCall must have run before cancel, or call is null. The canceled flag is set before
        // call is touched.
        canceled = true;

        if (!call.c()) {
            call.b();
        }
    }

    public void setCall(b_2<ac> call) {
        this.call = call;
    }

    public int compareSequence(@NonNull PrioritizedCall<T> another) {
        return sequence - another.sequence;
    }
}
