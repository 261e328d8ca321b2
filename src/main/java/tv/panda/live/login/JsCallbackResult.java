/*
 * Bridges a WebView page to native code: each method marked with @JavascriptInterface can be
 * called by page script once an instance is added to the WebView. Each method either answers a
 * network query at once or forwards the call to a JsBridgeListener. setListener must run first,
 * because the network checks read the stored context and every forwarded call reads the stored
 * listener. Forwarded calls are posted to the main thread, so the listener runs on the UI thread
 * after the script call has already returned.
 */
package tv.panda.live.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import tv.panda.live.util.NetworkUtil;

/**
 * Description ： Js 回调接口。这个类专门写Js即可
 */
public class JsCallbackResult {

    /**
     * Read only by the network checks; set by setListener.
     */
    private Context context;
    /**
     * Must be set before the page calls any forwarding method, since each one dereferences it
     * inside the posted Runnable.
     */
    private JsBridgeListener mListener;

    // Js回调接口
    public void setListener(Context context, JsBridgeListener Listener) {
        this.context = context;
        this.mListener = Listener;
    }

    // 是否可以注入Js:JsBridge
    public boolean canInject() {
        // Fixed answer: injection is always reported as allowed, whatever context or listener is
        // set.
        return true;
    }

    /**
     *  说明:判断网络是否可用
     */
    @JavascriptInterface
    public String isNetConnected() {
        // Returns the text "true" or "false" rather than a boolean, so page script must compare
        // against those strings; unlike the forwarding methods, this is answered on the calling
        // thread.
        return NetworkUtil.isNetworkConnected(context) ? "true" : "false";
    }


    /**
     *  说明:注册成功回调
     */
    @JavascriptInterface
    public void registerSucc(final String data) {
        // WebView calls bridge methods off the UI thread, so the listener call is posted to the
        // main looper; the script gets no return value and does not wait for the listener.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The data string is passed through unparsed, in whatever format the page sent.
                mListener.onUserInfoReceived(data);
            }
        });
    }

    /**
     *  说明:是否是wifi状态
     */
    @JavascriptInterface
    public String isWifi() {
        // Same string contract as isNetConnected, but based on NetworkUtil's Wi-Fi check.
        return NetworkUtil.isWifiConnected(context) ? "true" : "false";
    }

    /**
     *  说明:进入登录页面
     */
    @JavascriptInterface
    public void intoLoginView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onLoginRequired();
            }
        });
    }

    /**
     *  说明:进入直播间
     */
    @JavascriptInterface
    public void intoLiveHouseView(final String rid) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The room id is forwarded exactly as the page sent it, with no check for null or
                // empty.
                mListener.onIntoLiveHouseView(rid);
            }
        });
    }

    /**
     *  说明:进入分类直播页面。
     */
    @JavascriptInterface
    public void intoLiveClassifyView(final String aid, final String name) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both values reach the listener in the same order the script passed them.
                mListener.onIntoLiveClassifyView(aid, name);
            }
        });
    }

    /**
     *  说明:进入个人信息
     */
    @JavascriptInterface
    public void intoMyInfoMationView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onIntoMyInfoMationView();
            }
        });
    }

    /**
     *  说明:进入任务
     */
    @JavascriptInterface
    public void intoMyTaskView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onIntoMyTaskView();
            }
        });
    }

    /**
     *  说明:进入扫一扫
     */
    @JavascriptInterface
    public void intoScanQRcodeView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onIntoScanQRcodeView();
            }
        });
    }

    /**
     *  说明:进入充值
     */
    @JavascriptInterface
    public void intoChargeView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onIntoChargeView();
            }
        });
    }

    /**
     *  说明:关闭
     */
    @JavascriptInterface
    public void close() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onClose();
            }
        });
    }

    /**
     *  说明:刷新竹子数量
     */
    @JavascriptInterface
    public void updateBamboo() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onUpdateBamboo();
            }
        });
    }

    /**
     *  说明:刷新猫币数量
     */
    @JavascriptInterface
    public void updateMaobi() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onUpdateMaobi();
            }
        });
    }

    /**
     *  说明:新打开一个webView
     */
    @JavascriptInterface
    public void newWebView(final String url) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page supplies the URL, and it is forwarded unchanged for the listener to
                // open.
                mListener.onOpenLink(url);
            }
        });
    }

    /**
     *  说明:进入注册
     */
    @JavascriptInterface
    public void intoRegisterView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page-side name and the listener name differ: the register entry maps to
                // onMobileRegister.
                mListener.onMobileRegister();
            }
        });
    }

    /**
     *  说明:登录成功回调
     */
    @JavascriptInterface
    public void loginSucc(final String data) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Mirrors registerSucc: the raw data string from the page goes to onLoginSuccess
                // on the main thread.
                mListener.onLoginSuccess(data);
            }
        });
    }



}
