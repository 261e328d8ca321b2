/*
 * Process-wide entry point that owns one ClientManager for the long connection. init and the
 * setters record panda id, pdft and network in an AppInfo, and updateCookieGracefully records the
 * feature key there. start builds the ClientManager from those values on first use and connects
 * only once a feature key exists. updateCookieGracefully and stop then restart, stop or discard
 * that manager, and every access to the client field synchronizes on this instance.
 */
package tv.panda.Wukong;

import android.text.TextUtils;

import tv.panda.client.ClientListener;
import tv.panda.client.ClientManager;
import tv.panda.config.AppInfo;
import tv.panda.util.Logger;

/**
 * Wukong 客户端接口类
 */
public class WukongManager {

    /**
     * Passed to each ClientManager this manager creates; fixed at 176 by getInstance.
     */
    private final int version;

    // 基础配置
    private AppInfo config = new AppInfo();

    // 长连接控制处理类
    private ClientManager client = null;

    private static WukongManager instance;

    /**
     * 客户端方法: 获取单例
     */
    public static WukongManager getInstance() {
        // Lazy creation: the first caller creates the single instance and later calls return it.
        if (instance == null) {
            instance = new WukongManager(176);
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private WukongManager(final int version) {
        this.version = version;
    }

    /**
     * 方法: 初始化
     *
     * @param pandaId panda_id
     */
    public void init(String pandaId) {
        Logger.log("PandaSocket", "WK.init | begin");
        // An empty id is only logged and leaves any previously stored panda id in place.
        if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "WK.init | empty PandaId");
        } else {
            // Rewrites the stored id only when it differs; an existing client keeps the id it was
            // built with, since prop_panda_id is set only when the client is created.
            if (!pandaId.equals(config.getReferer())) {
                // 更新panaid
                config.setReferer(pandaId);
                Logger.log("PandaSocket", "PS.init | setup PandaId : " + pandaId);
            }
        }


    }

    /**
     * 方法: 建立与服务器的长连接。
     *
     * @param clientListener 监听 ClientListener
     *                       <p>
     *                       建立连接成功，断开连接，
     *                       收到服务器的数据包后，
     *                       都会回调这里的方法。
     */
    public void start(ClientListener clientListener) {
        Logger.log("PandaSocket", "WK.start | begin");
        // 判断panda_id
        String pandaId = config.getReferer();
        // [1]没有panaid
        if (TextUtils.isEmpty(pandaId)) {
            Logger.log("PandaSocket", "WK.start | failed : invalid PandaId");
        } else {//[2]有panda_id
            // Locks on this instance, the same lock stop, updateCookieGracefully and the setters
            // take around the client field.
            synchronized (this) {
                // [1]初始化
                if (client == null) {
                    // 全局长连接处理类
                    client = new ClientManager(version);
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
                    // A null listener keeps whatever listener an earlier start call set.
                    client.setListener(clientListener);
                }
                // [3]有featureKey时自动启动
                if (!TextUtils.isEmpty(config.getFeatureKey())) {
                    // Without a feature key the client is only configured; it connects later when
                    // updateCookieGracefully receives a non-empty cookie and restarts it.
                    Logger.log("PandaSocket", "WK.start | auto start with cookie");
                    client.setCookie(config.getFeatureKey());
                    client.start();
                }
                Logger.log("PandaSocket", "WK.start | end");
            }
        }
    }

    /**
     * 方法: 断开panda连接
     */
    public void stop() {
        Logger.log("PandaSocket", "WK.stop");
        synchronized (this) {
            // 停止连接
            if (client != null) {
                client.stop();
                // Dropping the reference makes the next start build a fresh ClientManager from the
                // current config values.
                client = null;
            }
        }
    }

    /**
     * 方法: 切换Cookie
     *
     * @param cookie cookie
     */
    public void updateCookieGracefully(String cookie) {
        Logger.log("PandaSocket", "WK.updateCookieGracefully | begin");
        // 更新featureKey
        boolean changed = config.updateFeatureKey(cookie);
        // [1]cookie 没有变化，直接退出
        if (!changed) {
            Logger.log("PandaSocket", "WK.updateCookieGracefully | return - 1 | cookie not changed");
        } else {// [2]cookie 变化了
            synchronized (this) {
                // [1]没有在连接中
                if (client == null) {
                    Logger.log("PandaSocket", "WK.updateCookieGracefully | no clientManager");
                } else {
                    // [1]cookie 有变化的话，并且有新cookie：切换cookie
                    if (!TextUtils.isEmpty(config.getFeatureKey())) {
                        // A changed, non-empty key is pushed to the client and the connection
                        // restarted so it uses the new cookie.
                        Logger.log("PandaSocket", "WK.updateCookieGracefully | update cookie & restart");
                        client.setCookie(config.getFeatureKey());
                        client.restart();
                    }
                    // [2]cookie 有变化的话，并且走了登出
                    else {
                        // A cleared key stops the connection but keeps the client object, so a
                        // later non-empty cookie restarts the same client.
                        Logger.log("PandaSocket", "WK.updateCookieGracefully | cookie cleared & stop");
                        client.stop();
                    }
                }
            }
            Logger.log("PandaSocket", "WK.updateCookieGracefully | return - last");
        }
    }

    /**
     * 方法: 设置panda id
     *
     * @param pandaId panda_id
     */
    public void setPandaId(String pandaId) {
        config.setReferer(pandaId);
    }

    /**
     * 方法: 检查wukong连接状态
     *
     * @return true | false
     */
    public boolean isConnected() {
        boolean result = false;
        synchronized (this) {
            if (client != null) {
                // With no client the answer stays false.
                result = client.isConnected();
            }
        }
        Logger.log("PandaSocket", "WK.isConnected > " + result);

        return result;
    }

    /**
     * 修改pdft
     *
     * @param pdft
     */
    public void setPdft(String pdft) {
        config.setPdft(pdft);
        // The config is updated even without a client, so a client created later picks up the
        // value; a live client gets it as a property now.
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
