package tv.panda.client;

import java.net.SocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import tv.panda.PandaSocket.panda.PropertyReporter;
import tv.panda.Wukong.protocol.WukongProtocol;
import tv.panda.packer.ApiConfig;
import tv.panda.thread.result.ResultCallback;
import tv.panda.thread.result.ResultInfo;
import tv.panda.util.Logger;

/**
 * One long connection: dispatch, connect, handshake, ping, send, ack and reconnect, run by the
 * worker threads of a WorkThreadHolder over a PandaSocket. The version picks the protocol when no
 * config is given: 176 is Wukong, anything else PS. A connection the server ends is retried after
 * 1, 2, ... 5 s; after five failed tries the client waits for resume().
 */
public class ClientManager {
    public static final int RESULT_CONNECTED = 1;
    public static final int RESULT_SYNCED = 2;
    public static final int RESULT_LOST = 3;
    private static final int WUKONG_VERSION = 176;
    private static final int RETRIES = 5;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PandaSocket-reconnect");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int version;
    private final ApiConfig config;
    private final PandaSocket socket;
    private WorkThreadHolder holder = null;
    private ClientListener listener = null;
    private ResultCallback resultCallback = null;
    private boolean running = false;
    private int retries = 0;
    private volatile boolean connected = false;

    public ClientManager(int version) {
        this(version, version == WUKONG_VERSION ? new WukongProtocol() : new PropertyReporter());
    }

    public ClientManager(int version, ApiConfig config) {
        this.version = version;
        this.config = config;
        this.socket = new PandaSocket(this, config);
    }

    public void setProperty(String key, String value) {
        config.putString(key, value);
    }

    public void setExtra(String key, String value) {
        config.putExtra(key, value);
    }

    public synchronized void setListener(ClientListener listener) {
        this.listener = listener;
        if (holder != null) {
            holder.setListener(listener);
        }
    }

    public synchronized void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
        if (holder != null) {
            holder.setCallback(callback);
        }
    }

    /**
     * Used from the next connection on.
     */
    public void setCookie(String cookie) {
        socket.setCookie(cookie);
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            retries = 0;
            open();
        }
    }

    public synchronized void stop() {
        running = false;
        close();
    }

    /**
     * Drops the connection and makes a new one; also starts a client that was not started.
     */
    public synchronized void restart() {
        close();
        running = true;
        retries = 0;
        open();
    }

    /**
     * Stops for good: the listener and callback are let go.
     */
    public synchronized void shutdown() {
        stop();
        setListener(null);
        setResultCallback(null);
    }

    /**
     * Gives back the right to reconnect: a started client that is not connected tries again now.
     */
    public synchronized void resume() {
        retries = 0;
        if (running && !connected) {
            close();
            open();
        }
    }

    /**
     * Queued for the send thread; held until the connection is open. False when not started.
     */
    public boolean send(Object message) {
        WorkThreadHolder current;
        synchronized (this) {
            current = running ? holder : null;
        }
        return current != null && current.writeMessage(message);
    }

    public boolean isConnected() {
        return connected;
    }

    public SocketAddress getSocketAddress() {
        return socket.getSocketAddress();
    }

    private void open() {
        Logger.log("PandaSocket", "ClientManager.open | version " + version);
        if (holder == null) {
            holder = new WorkThreadHolder(socket, config);
            holder.setListener(listener);
            holder.setCallback(resultCallback);
        } else {
            holder.restart();
        }
    }

    private void close() {
        connected = false;
        if (holder != null) {
            holder.release();
        }
        socket.close();
    }

    void onOpened() {
        connected = true;
        synchronized (this) {
            retries = 0;
        }
        report(RESULT_CONNECTED, true);
        ClientListener current = listener;
        if (current != null) {
            current.onConnectionEstablished();
        }
    }

    void onSynced() {
        report(RESULT_SYNCED, true);
    }

    void onClosed(Throwable cause, boolean wasOpen) {
        connected = false;
        report(RESULT_LOST, false);
        ClientListener current = listener;
        if (wasOpen && current != null) {
            current.onConnectionLost(cause);
        }
        final long delay;
        synchronized (this) {
            if (!running || retries >= RETRIES) {
                return;
            }
            retries++;
            delay = retries * 1000L;
        }
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ClientManager.this) {
                    if (running && !connected) {
                        close();
                        open();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void report(int code, boolean flag) {
        ResultCallback current = resultCallback;
        if (current != null) {
            current.onResult(new ResultInfo(code, flag));
        }
    }
}
