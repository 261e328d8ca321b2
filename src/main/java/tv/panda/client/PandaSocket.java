package tv.panda.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import tv.panda.packer.ApiConfig;

/**
 * One TCP connection of a ClientManager, to one of the "host:port" addresses its protocol config
 * got from the dispatch request (ApiConfig.getKeys). It keeps the login cookie that the dispatch
 * request and the handshake carry.
 */
public class PandaSocket {
    final ClientManager manager;
    private final ApiConfig config;
    private volatile String cookie = "";
    private Socket socket;
    volatile Throwable error;

    PandaSocket(ClientManager manager, ApiConfig config) {
        this.manager = manager;
        this.config = config;
    }

    public ApiConfig getConfig() {
        return config;
    }

    public String getCookie() {
        return cookie;
    }

    void setCookie(String cookie) {
        this.cookie = cookie == null ? "" : cookie;
    }

    /**
     * Tries the addresses in order and keeps the first that answers.
     */
    synchronized void connect() throws IOException {
        close();
        IOException failure = new IOException("no server address");
        for (String key : config.getKeys()) {
            int colon = key.lastIndexOf(':');
            Socket candidate = new Socket();
            try {
                candidate.connect(new InetSocketAddress(key.substring(0, colon), Integer.parseInt(key.substring(colon + 1))), 10000);
                candidate.setTcpNoDelay(true);
                socket = candidate;
                return;
            } catch (IOException e) {
                failure = e;
                candidate.close();
            }
        }
        throw failure;
    }

    /**
     * Blocks until data comes; -1 once the server has closed the connection.
     */
    int read(byte[] buffer) throws IOException {
        Socket current;
        synchronized (this) {
            current = socket;
        }
        if (current == null) {
            throw new IOException("not connected");
        }
        return current.getInputStream().read(buffer);
    }

    synchronized void write(byte[] data) throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    void close() {
        Socket current;
        synchronized (this) {
            current = socket;
            socket = null;
        }
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    synchronized SocketAddress getSocketAddress() {
        return socket == null ? null : socket.getRemoteSocketAddress();
    }
}
