/*
 * Instance-based counterpart of the singleton client. init takes a Context to set up logging and
 * MetaStore, and reads both IDs from DeviceIdUtil. start builds a ClientManager that also gets a
 * PropertyReporter, and it starts the manager whether or not a feature key is stored. stop calls
 * shutdown and drops the manager. init must run before start, because start returns early without
 * the stored IDs.
 */
package tv.panda.PandaSocket.wrapper;

import android.content.Context;
import android.text.TextUtils;

import java.net.SocketAddress;

import tv.panda.PandaSocket.panda.PropertyReporter;
import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;
import tv.panda.thread.result.ResultCallback;
import tv.panda.config.AppInfo;
import tv.panda.config.MetaStore;
import tv.panda.packer.ApiConfig;
import tv.panda.util.DeviceIdUtil;
import tv.panda.util.Logger;

public class PandaSocketWrapper {
    private ClientManager client = null;
    /**
     * Created in the constructor and shared with every manager this wrapper builds. reportProperty
     * and init write extra values into it.
     */
    private ApiConfig propertyReporter = null;
    private AppInfo config = null;

    public PandaSocketWrapper() {
        this.propertyReporter = new PropertyReporter();
        this.config = new AppInfo();
    }

    public void stop() {
        Logger.log("PandaSocket", "PSWrapper.stop");
        synchronized (this) {
            if (this.client != null) {
                // Uses shutdown rather than stop. Clearing the field makes the next start create a
                // new manager.
                this.client.shutdown();
                this.client = null;
            }
        }
    }

    /**
     * packetBufferSize matters only when a manager is created; while one exists, the value passed
     * in is ignored.
     */
    public void start(int packetBufferSize, ClientListener clientListener, ResultCallback resultCallback) {
        Logger.log("PandaSocket", "PSWrapper.start | begin");
        String deviceId = this.config.getCookie();
        if (TextUtils.isEmpty(deviceId)) {
            Logger.log("PandaSocket", "PSWrapper.start | failed : invalid DeviceId");
            return;
        }
        String pandaId = this.config.getReferer();
        if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "PSWrapper.start | failed : invalid PandaId");
            return;
        }
        synchronized (this) {
            if (this.client == null) {
                this.client = new ClientManager(packetBufferSize, this.propertyReporter);
                this.client.setProperty("prop_device_id", deviceId);
                this.client.setProperty("prop_panda_id", pandaId);
                this.client.setProperty("prop_platform", this.config.getPlat());
                this.client.setProperty("prop_app_version", this.config.getVersion());
            }
            if (clientListener != null) {
                this.client.setListener(clientListener);
            }
            if (resultCallback != null) {
                this.client.setResultCallback(resultCallback);
            }
            // The cookie is set only if a key exists, but start below runs either way.
            if (this.config.hasFeatureKey()) {
                this.client.setCookie(this.config.getFeatureKey());
            }
            this.client.start();
            Logger.log("PandaSocket", "PSWrapper.start | end");
        }
    }

    public void init(Context context) {
        // Logger and MetaStore are initialized before the IDs are read.
        Logger.init(context);
        Logger.log("PandaSocket", "PSWrapper.init | begin");
        MetaStore.getInstance().init(context);
        String deviceId = DeviceIdUtil.getDeviceId(context);
        // Both IDs come from the same getDeviceId call, so the stored panda ID equals the device
        // ID.
        String pandaId = DeviceIdUtil.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            Logger.log("PandaSocket", "PSWrapper.init | empty DeviceId");
        } else if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "PSWrapper.init | empty PandaId");
        } else {
            if (!deviceId.equals(this.config.getCookie())) {
                this.config.setCookie(deviceId);
                Logger.log("PandaSocket", "PSWrapper.init | setup DeviceId : " + deviceId);
            }
            if (!pandaId.equals(this.config.getReferer())) {
                this.config.setReferer(pandaId);
                Logger.log("PandaSocket", "PSWrapper.init | setup PandaId : " + pandaId);
            }
            // The product-scenes value is written only when both IDs are non-empty.
            this.propertyReporter.putString("prop_product_scenes", "export");
        }
    }

    public void updateCookie(String cookie) {
        Logger.log("PandaSocket", "PSWrapper.updateCookieGracefully | begin");
        // An unchanged key returns early. A changed key is saved even with no manager, and a later
        // start sets it as the cookie.
        if (!this.config.updateFeatureKey(cookie)) {
            Logger.log("PandaSocket", "PSWrapper.updateCookieGracefully | return - 1 | cookie not changed");
            return;
        }
        synchronized (this) {
            if (this.client == null) {
                Logger.log("PandaSocket", "PSWrapper.updateCookieGracefully | no clientManager");
            } else {
                Logger.log("PandaSocket", "PSWrapper.updateCookieGracefully | update cookie & restart");
                this.client.setCookie(this.config.getFeatureKey());
                this.client.restart();
            }
        }
        Logger.log("PandaSocket", "PSWrapper.updateCookieGracefully | return - last");
    }

    public void reportProperty(String key, String value) {
        if (this.propertyReporter != null) {
            this.propertyReporter.putExtra(key, value);
        }
    }

    /**
     * Null when no manager has been started, or after stop.
     */
    public SocketAddress getSocketAddress() {
        if (this.client != null) {
            return this.client.getSocketAddress();
        }
        return null;
    }

    public void setToken(String token) {
        // The token is stored only in config; nothing here hands it to the manager.
        this.config.setToken(token);
    }
}
