/*
 * Wraps a Retrofit call with an ordering sequence and a tag. CallTracker uses the tag to pick
 * calls to cancel, and compareTo orders calls by sequence.
 */
package tv.panda.live.net.dispatch;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PrioritizedCall<T> implements Comparable {

    private Call<ResponseBody> call;
    private Integer sequence;
    private boolean canceled = false;
    private Object tag;

    @Override
    public int compareTo(@NonNull Object o) {
        // Lower sequence sorts first: sequences 3 and 5 give 3 - 5 = -2. Both calls must have had
        // setSequence called, because the Integer field is unboxed in compareSequence.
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
        // setCall must have run before cancel. The flag is set first, and the underlying call is
        // cancelled only if it does not already report itself cancelled.
        canceled = true;

        if (!call.isCanceled()) {
            call.cancel();
        }
    }

    public void setCall(Call<ResponseBody> call) {
        this.call = call;
    }

    public int compareSequence(@NonNull PrioritizedCall<T> another) {
        return sequence - another.sequence;
    }
}
