package tv.panda.component;

public final class R {}
