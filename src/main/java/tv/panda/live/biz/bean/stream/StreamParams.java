package tv.panda.live.biz.bean.stream;

/** The encoder settings a broadcast runs with, as the stream server is told them. */
public class StreamParams {
    public int width;
    public int height;
    public int bitrate;
    public int fps;
    /** The encoder profile the publisher was given. */
    public int profile;
    /** Which broadcast sends them (the second camera engine sends 2). */
    public int source;
}
