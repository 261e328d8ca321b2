package tv.panda.live.net2;

/**
 * The envelope of every answer: errno 0 is success. An answer without errno keeps -1 and counts as
 * a failure.
 */
public class ResponseModel {
    public int errno = -1;
    public String errmsg;
}
