/*
 * Process-wide singleton that keeps connection settings in an AppInfo and owns at most one
 * ClientManager. init stores the device and panda IDs as the config's cookie and referer. start
 * needs both IDs, creates the manager once with them as properties, and starts it only if a
 * feature key is already stored. updateCookie stores a new key and restarts a manager that already
 * exists. stop discards the manager, so the next start builds a new one.
 */
package tv.panda.PandaSocket;

import android.text.TextUtils;

import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;
import tv.panda.config.AppInfo;
import tv.panda.util.Logger;

public class PandaSocketClient {

    private static PandaSocketClient instance;
    private final int bufferSize;
    private ClientManager client;
    private AppInfo config;

    private PandaSocketClient(int packetBufferSize) {
        client = null;
        config = new AppInfo();
        bufferSize = packetBufferSize;
    }

    public static PandaSocketClient getInstance() {
        if (instance == null) {
            // The packet buffer size is fixed at 160 for every manager this instance creates.
            instance = new PandaSocketClient(160);
        }
        return instance;
    }

    public void updateCookie(String cookie) {
        Logger.log("PandaSocket", "PS.updateCookieGracefully | begin");
        // Returns early when updateFeatureKey reports that the key did not change. Otherwise the
        // key stays in config even when no manager exists, so a later start applies it.
        if (!config.updateFeatureKey(cookie)) {
            Logger.log("PandaSocket", "PS.updateCookieGracefully | return - 1 | cookie not changed");
            return;
        }
        synchronized (this) {
            if (client == null) {
                Logger.log("PandaSocket", "PS.updateCookieGracefully | no clientManager");
            } else {
                Logger.log("PandaSocket", "PS.updateCookieGracefully | update cookie & restart");
                client.setCookie(config.getFeatureKey());
                client.restart();
            }
        }
        Logger.log("PandaSocket", "PS.updateCookieGracefully | return - last");
    }

    /**
     * If either ID is empty, nothing is stored. Only values that differ from the stored ones are
     * written.
     */
    public void init(String deviceId, String pandaId) {
        Logger.log("PandaSocket", "PS.init | begin");
        if (TextUtils.isEmpty(deviceId)) {
            Logger.log("PandaSocket", "PS.init | empty DeviceId");
        } else if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "PS.init | empty PandaId");
        } else {
            if (!deviceId.equals(this.config.getCookie())) {
                this.config.setCookie(deviceId);
                Logger.log("PandaSocket", "PS.init | setup DeviceId : " + deviceId);
            }
            if (!pandaId.equals(this.config.getReferer())) {
                this.config.setReferer(pandaId);
                Logger.log("PandaSocket", "PS.init | setup PandaId : " + pandaId);
            }
        }
    }

    public void start(ClientListener clientListener) {
        Logger.log("PandaSocket", "PS.start | begin");
        String deviceId = this.config.getCookie();
        if (TextUtils.isEmpty(deviceId)) {
            Logger.log("PandaSocket", "PS.start | failed : invalid DeviceId");
            return;
        }
        String pandaId = this.config.getReferer();
        if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "PS.start | failed : invalid PandaId");
            return;
        }
        synchronized (this) {
            // Properties are set only when the manager is created. Changing the IDs later through
            // init does not reach an existing manager until stop and start run again.
            if (this.client == null) {
                this.client = new ClientManager(this.bufferSize);
                this.client.setProperty("prop_device_id", deviceId);
                this.client.setProperty("prop_panda_id", pandaId);
                this.client.setProperty("prop_platform", this.config.getPlat());
                this.client.setProperty("prop_app_version", this.config.getVersion());
            }
            // A null listener keeps whichever listener was set before.
            if (clientListener != null) {
                this.client.setListener(clientListener);
            }
            // With no feature key the manager is created but not started. A later updateCookie
            // with a new key sets the cookie and calls restart.
            if (this.config.hasFeatureKey()) {
                Logger.log("PandaSocket", "PS.start | auto start with cookie");
                this.client.setCookie(this.config.getFeatureKey());
                this.client.start();
            }
            Logger.log("PandaSocket", "PS.start | end");
        }
    }

    public boolean send(Object message) {
        boolean sent;
        synchronized (this) {
            // False when there is no manager or when the manager's send returns false.
            sent = this.client != null && this.client.send(message);
        }
        return sent;
    }

    public void stop() {
        Logger.log("PandaSocket", "PS.stop");
        synchronized (this) {
            if (this.client != null) {
                this.client.stop();
                // Clearing the field lets the next start build a fresh manager with the current
                // IDs.
                this.client = null;
            }
        }
    }

    public void setToken(String token) {
        // The token is kept only in config; nothing here passes it to the manager.
        this.config.setToken(token);
    }

    public String getToken() {
        return this.config.getToken();
    }

    public void resume() {
        synchronized (this) {
            // Does nothing when no manager exists.
            if (this.client != null) {
                this.client.resume();
            }
        }
    }
}
