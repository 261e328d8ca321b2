/*
 * Exported facade for the long connection: init reads the device id and stored panda id, sets
 * default protocol properties and builds a WukongTransListener around the caller's handlers. start
 * then creates a ClientManager with those settings and the protocol handler, and connects once a
 * feature key is present. updateCookieGracefully, stop and the setters change the stored
 * configuration or the live client. The AppInfo stores the device id as its cookie, the panda id
 * as its referer and the login cookie as its feature key.
 */
package tv.panda.Wukong.client;

import android.content.Context;
import android.text.TextUtils;

import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;
import tv.panda.thread.result.ResultCallback;
import tv.panda.component.agent.CommonMessageHandler;
import tv.panda.component.agent.ConnectionCallback;
import tv.panda.config.AppInfo;
import tv.panda.config.MetaStore;
import tv.panda.packer.ApiConfig;
import tv.panda.util.DeviceIdUtil;
import tv.panda.util.Logger;
import tv.panda.Wukong.protocol.WukongProtocol;

/**
 * 导出接口包装
 */
public class WukongWrapper {

    // 长连接相关
    private ClientManager client = null;
    // 长连接配置
    private ApiConfig protocolHandler = new WukongProtocol();
    // 基础配置
    private AppInfo config = new AppInfo();
    // 长连接回调
    private WukongTransListener transListener;

    /**
     * 构造函数
     */
    public WukongWrapper() {
    }

    /**
     * 添加默认属性
     */
    private void applyDefaultProps() {
        // * 业务场景
        protocolHandler.putString("prop_product_scenes", "export");
        // * 无操作的断开时间
        protocolHandler.putString("prop_timeout_break", "1");
        // * 发送心跳的空闲时间
        protocolHandler.putString("prop_timeout_ping", "20");
    }

    /**
     * 默认启动
     */
    public void start() {
        // Uses the listener built by init for both callbacks; before a successful init it is null,
        // so the client is created without a listener or result callback.
        start(176, transListener, transListener);
    }

    /**
     * 开始通道
     */
    public void start(int version, ClientListener clientListener, ResultCallback callback) {
        Logger.log("PandaSocket", "WKWrapper.start | begin");
        // 判断device_id
        String deviceId = config.getCookie();
        // [1]没有device_id
        if (TextUtils.isEmpty(deviceId)) {
            // start needs a non-empty device id and panda id in config; if either is missing it
            // only logs and returns.
            Logger.log("PandaSocket", "WKWrapper.start | failed : invalid DeviceId");
        } else {// [2]有device_id
            // 判断panda_id
            String pandaId = config.getReferer();
            // [1]没有panaid
            if (TextUtils.isEmpty(pandaId)) {
                Logger.log("PandaSocket", "WKWrapper.start | failed : invalid PandaId");
            } else {//[2]有panda_id
                // The whole setup runs under this instance's lock, the same one stop and
                // updateCookieGracefully take.
                synchronized (this) {
                    // [1]初始化
                    if (client == null) {
                        // 全局长连接处理类
                        client = new ClientManager(version, protocolHandler);
                        // 共有参数: panda_id
                        client.setProperty("prop_panda_id", pandaId);
                        // 共有参数: platform
                        client.setProperty("prop_platform", config.getPlat());
                        // 共有参数：version
                        client.setProperty("prop_app_version", config.getVersion());
                        // 共有参数: pdft
                        client.setProperty("prop_pdft", config.getPdft());
                        // 共有参数：netinfo
                        client.setProperty("prop_network", config.getNetwork());
                        // extra 业务参数1：plat
                        client.setExtra("__plat", config.getPlat());
                        // extra 业务参数2：version
                        client.setExtra("__version", config.getVersion());
                    }
                    // [2]设置长连接的监听和回调
                    if (clientListener != null) {
                        // A non-null listener and callback replace those set by an earlier start;
                        // null arguments keep them.
                        client.setListener(clientListener);
                    }
                    // [3]设置状态监听
                    if (callback != null) {
                        client.setResultCallback(callback);
                    }
                    // [4]有featureKey时启动
                    if (!TextUtils.isEmpty(config.getFeatureKey())) {
                        // Without a feature key the client stays configured but unconnected until
                        // updateCookieGracefully supplies one.
                        Logger.log("PandaSocket", "WKWrapper.start | start with cookie");
                        client.setCookie(config.getFeatureKey());
                        client.start();
                    }
                    Logger.log("PandaSocket", "WKWrapper.start | end");
                }
            }
        }
    }

    /**
     * 初始化包装类
     */
    public void init(Context context, CommonMessageHandler dataHandler, ConnectionCallback callback, ResultCallback statusHandler) {
        // 持有application的引用
        Context app = context.getApplicationContext();
        // 初始化自定义日志
        Logger.init(app);

        Logger.log("PandaSocket", "WKWrapper.init | begin");
        // 初始化全局配置
        MetaStore.getInstance().init(app);

        // 读取device
        String deviceId = DeviceIdUtil.getDeviceId(app);
        // 读取 panada
        String pandaId = DeviceIdUtil.getStoredId(app, ".wk_export");
        // [1]没有device
        if (TextUtils.isEmpty(deviceId)) {
            // If either id is missing nothing is stored and transListener stays unset, so start
            // fails unless setDeviceId and setPandaId supplied the ids.
            Logger.log("PandaSocket", "WKWrapper.init | empty DeviceId");
        }
        // [2]没有panda
        else if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "WKWrapper.init | empty PandaId");
        }
        // [3]有deviceid和pandaid
        else {
            // [1]更新device，没有就写入
            if (!deviceId.equals(config.getCookie())) {
                // Each id is rewritten only when it differs from the stored one.
                config.setCookie(deviceId);
                Logger.log("PandaSocket", "WKWrapper.init | setup DeviceId : " + deviceId);
            }

            // [2]更新panada，没有就写入
            if (!pandaId.equals(config.getReferer())) {
                // 更新panaid
                config.setReferer(pandaId);
                Logger.log("PandaSocket", "WKWrapper.init | setup PandaId : " + pandaId);
            }
            // [3]设置默认属性
            applyDefaultProps();

            // 长连接监听
            transListener = new WukongTransListener(app);
            // The listener holds the application context, not the caller's, and keeps each handler
            // only weakly.
            transListener.setDataListener(dataHandler);
            transListener.setCallback(callback);
            transListener.setStatusListener(statusHandler);
        }
    }

    /**
     * 方法: 切换Cookie
     *
     * @param cookie cookie
     */
    public void updateCookieGracefully(String cookie) {
        Logger.log("PandaSocket", "WKWrapper.updateCookieGracefully | begin");
        // 更新featureKey
        boolean changed = config.updateFeatureKey(cookie);
        // [1]cookie 没有变化，直接退出
        if (!changed) {
            Logger.log("PandaSocket", "WKWrapper.updateCookieGracefully | return - 1 | cookie not changed");
        } else {// [2]cookie 变化了
            synchronized (this) {
                // [1]没有在连接中
                if (client == null) {
                    Logger.log("PandaSocket", "WKWrapper.updateCookieGracefully | no clientManager");
                } else {
                    // [2]切换cookie并重启
                    Logger.log("PandaSocket", "WKWrapper.updateCookieGracefully | update cookie & restart");
                    // Unlike the manager class, an empty new feature key is also passed to the
                    // client and followed by a restart, rather than a stop.
                    client.setCookie(config.getFeatureKey());
                    client.restart();
                }
            }
            Logger.log("PandaSocket", "WKWrapper.updateCookieGracefully | return - last");
        }
    }

    /**
     * 停止
     */
    public void stop() {
        Logger.log("PandaSocket", "WKWrapper.stop");
        synchronized (this) {
            // 停止连接
            if (client != null) {
                client.stop();
                // Clearing the field lets the next start build a new ClientManager that rereads
                // the current config.
                client = null;
            }
        }
    }

    /**
     * 设置panda_id
     *
     * @param pandaId
     */
    public void setPandaId(String pandaId) {
        // Changing the panda id after a client exists has no effect on it, since prop_panda_id is
        // set only when the client is created.
        config.setReferer(pandaId);
    }

    /**
     * 设置device_id
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // Only the stored config changes; the value is read by the next start, which checks it
        // before creating a client.
        config.setCookie(deviceId);
    }

    /**
     * 修改pdft
     *
     * @param pdft
     */
    public void setPdft(String pdft) {
        config.setPdft(pdft);
        // The config keeps the value for future clients, and a live client receives it as a
        // property immediately.
        synchronized (this) {
            // 更新长连接属性
            if (client != null) {
                client.setProperty("prop_pdft", pdft);
            }
        }
    }

    /**
     * 修改网络环境
     *
     * @param network
     */
    public void setNetwork(String network) {
        config.setNetwork(network);
        synchronized (this) {
            // 更新长连接属性
            if (client != null) {
                client.setProperty("prop_network", network);
            }
        }
    }
}
