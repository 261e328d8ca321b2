package tv.panda.live.biz.stream;

import tv.panda.live.biz.PandaBiz;

/** The stream servers' API of the live screens (stream address, chat servers, stream reports). */
public class StreamApi extends PandaBiz {
    private static final StreamApi instance = new StreamApi();

    public static StreamApi getInstance() {
        return instance;
    }
}
