package tv.panda.live.server.download;

/**
 * States of a download task, in the order a task goes through them.
 */
public enum DMState {
    NONE, WAITING, DOWNLOADING, PAUSE, FINISH, ERROR
}
