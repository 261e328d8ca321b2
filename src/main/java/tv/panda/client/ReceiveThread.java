package tv.panda.client;

import android.os.Message;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import tv.panda.config.RequestHelper;
import tv.panda.packer.ApiConfig;
import tv.panda.util.Logger;

/**
 * Asks the dispatch URL, if the protocol has one, for the server addresses, connects, then hands every chunk read to the
 * parse thread. A failure at any step, or the server closing, goes to onError.
 */
class ReceiveThread extends Thread {
    private final WorkThreadHolder holder;
    private final ApiConfig config;
    private volatile boolean quit = false;

    ReceiveThread(WorkThreadHolder holder, ApiConfig config) {
        super("PandaSocket-receive");
        this.holder = holder;
        this.config = config;
        start();
    }

    @Override
    public void run() {
        // waits until the holder has made the other threads
        synchronized (holder) {
        }
        PandaSocket socket = holder.getSocket();
        if (socket == null) {
            return;
        }
        try {
            // A protocol with no dispatch URL was given its addresses.
            if (config.getKey() != null && !new RequestHelper(config, socket.getCookie()).requestSync()) {
                throw new IOException("dispatch failed");
            }
            if (quit) {
                return;
            }
            socket.connect();
            if (quit) {
                socket.close();
                return;
            }
            holder.onConnected(config);
            byte[] buffer = new byte[8192];
            while (!quit) {
                int count = socket.read(buffer);
                if (count < 0) {
                    throw new EOFException("closed by the server");
                }
                Message msg = new Message();
                msg.obj = Arrays.copyOf(buffer, count);
                holder.parseMessage(msg);
            }
        } catch (Exception e) {
            if (!quit) {
                Logger.log("PandaSocket", "ReceiveThread | " + e);
                socket.error = e;
                holder.onError(config, e);
            }
        }
    }

    void quit() {
        quit = true;
        PandaSocket socket = holder.getSocket();
        if (socket != null) {
            socket.close();
        }
    }
}
