/*
 * Plain result record holding a code, a sub-code, a message, an optional error, a flag that
 * defaults to true, and its creation time.
 */
package tv.panda.thread.result;

public class ResultInfo {

    public int code;
    public int subCode;
    public String message;
    public Throwable error;
    public boolean flag;
    /**
     * Seconds since the epoch, taken when the object is built.
     */
    public long timestamp = System.currentTimeMillis() / 1000;

    public ResultInfo(int code, int subCode, String message, Throwable error) {
        this(code, subCode, message, error, true);
    }

    public ResultInfo(int code, int subCode, String message, Throwable error, boolean flag) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
        this.error = error;
        this.flag = flag;
    }

    /**
     * Uses sub-code -1, an empty message and no error.
     */
    public ResultInfo(int code, boolean flag) {
        this(code, -1, "", null, flag);
    }
}
