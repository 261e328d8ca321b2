package tv.panda.live.broadcast;

public final class R {
}
