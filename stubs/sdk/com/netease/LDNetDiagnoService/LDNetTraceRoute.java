package com.netease.LDNetDiagnoService;

import java.net.InetAddress;

/**
 * Stand-in for NetEase's LDNetDiagnoService traceroute (no registry serves it). A JVM can't send
 * packets with a chosen TTL, so this one reports a single hop: the host's resolved address and the
 * time InetAddress.isReachable took, or "***" when it did not answer within a second. Lines go to
 * the listener as the real one's do ("1\t<ip>\t<n>ms"), then OnNetTraceFinished.
 */
public class LDNetTraceRoute {
    private static LDNetTraceRoute instance;
    private LDNetTraceRouteListener listener;

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }

    public static synchronized LDNetTraceRoute getInstance() {
        if (instance == null) {
            instance = new LDNetTraceRoute();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public void initListenter(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    /** Traces host on the calling thread; returns when it is done. */
    public void startTraceRoute(String host) {
        String line;
        try {
            InetAddress address = InetAddress.getByName(host);
            long start = System.nanoTime();
            boolean reached = address.isReachable(1000);
            long ms = (System.nanoTime() - start) / 1_000_000;
            line = reached ? "1\t" + address.getHostAddress() + "\t" + ms + "ms" : "1\t***";
        } catch (Exception e) {
            line = "traceroute: unknown host " + host;
        }
        if (listener != null) {
            listener.OnNetTraceUpdated(line);
            listener.OnNetTraceFinished();
        }
    }
}
