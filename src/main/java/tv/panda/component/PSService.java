/*
 * Long-lived Android service that drives two socket clients, PandaSocketClient and WukongManager,
 * both reached as singletons. Work arrives as start intents, and the action picks a branch in
 * onStartCommand: start or stop a client, pass login or logout credentials, send a chat or status
 * packet, or update a client setting. onCreate builds the two binders that onBind hands out and
 * the two listeners that the start methods pass to the clients. Packets sent back as local
 * broadcasts are picked up by a PacketReceiver that stays registered for the service's lifetime.
 */
package tv.panda.component;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

import tv.panda.PandaSocket.PandaSocketClient;
import tv.panda.PandaSocket.panda.packet.PacketFactory;
import tv.panda.Wukong.WukongManager;
import tv.panda.client.ClientListener;
import tv.panda.component.ps.PSAgentBinder;
import tv.panda.component.ps.PSPrefs;
import tv.panda.component.wk.WkBinder;
import tv.panda.config.MetaStore;
import tv.panda.util.AppInfo;
import tv.panda.util.DeviceIdUtil;
import tv.panda.util.Logger;

public class PSService extends Service {
    /**
     * Kept so that onDestroy unregisters the same receiver instance that onCreate registered.
     */
    private PacketReceiver packetReceiver;
    /**
     * Both binders stay null until onCreate, and onBind returns one of them according to the bind
     * action.
     */
    private PSAgentBinder psBinder;
    /**
     * Built in initListeners during onCreate and handed to the matching client when it starts.
     */
    private ClientListener psListener;
    private WkBinder wkBinder;
    private ClientListener wkListener;

    public PSService() {
        super();
        this.psBinder = null;
        this.wkBinder = null;
    }

    private void startPs() {
        // The shared metadata store is initialised and the client is configured with the app key
        // and device id before start runs, so the client is set up before it begins.
        MetaStore.getInstance().init(this.getApplicationContext());
        PandaSocketClient.getInstance().init(AppInfo.getAppKey(this.getApplicationContext()), DeviceIdUtil.getDeviceId(this.getApplicationContext()));
        PandaSocketClient.getInstance().start(this.psListener);
    }

    private void stopPs() {
        PandaSocketClient.getInstance().stop();
    }

    private void startWukong() {
        // Same sequence as startPs, but the Wukong client is configured with the device id only.
        MetaStore.getInstance().init(this.getApplicationContext());
        WukongManager.getInstance().init(DeviceIdUtil.getDeviceId(this.getApplicationContext()));
        WukongManager.getInstance().start(this.wkListener);
    }

    private void stopWukong() {
        WukongManager.getInstance().stop();
    }

    private void initListeners() {
        this.psListener = new PSServiceListener(this);
        this.wkListener = new WkClientListener(this);
    }

    protected void registerPacketReceiver() {
        // The receiver listens only inside this process, and PacketReceiver dispatches on these
        // same two action strings.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.panda.PS_PACKET_ACTION");
        filter.addAction("com.panda.WK_PACKET_ACTION");
        this.packetReceiver = new PacketReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.packetReceiver, filter);
    }

    protected void unregisterPacketReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.packetReceiver);
    }

    public IBinder onBind(Intent intent) {
        // A null intent or an unrecognised action falls through to the PS binder, so a bind
        // without a matching action still gets psBinder.
        if(intent != null) {
            String action = intent.getAction();
            if("com.panda.WUR.action.EBIND_Service_PS".equals(action)) {
                Logger.log("PandaSocket", "PSService.onBind | PS");
                return this.psBinder;
            }

            if("com.panda.WUR.action.EBIND_Service_WK".equals(action)) {
                Logger.log("PandaSocket", "PSService.onBind | WK");
                return this.wkBinder;
            }

            Logger.log("PandaSocket", "PSService.onBind | unknown action > " + action);
        }

        return this.psBinder;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onCreate() {
        // The receiver is registered first so packet broadcasts are handled as soon as the service
        // exists. The binders and listeners are created here because onBind and the start methods
        // read them.
        this.registerPacketReceiver();
        Logger.init(this.getApplicationContext());
        this.psBinder = new PSAgentBinder(this.getApplicationContext());
        this.wkBinder = new WkBinder(this.getApplicationContext());
        this.initListeners();
        super.onCreate();
    }

    public void onDestroy() {
        // Only the receiver is released here. The clients are stopped through the STOP_PS and
        // STOP_WUKONG actions.
        this.unregisterPacketReceiver();
        super.onDestroy();
    }

    public void onLowMemory() {
        Logger.log("PandaSocket", "PSService.onLowMemory");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Example: a wake-up broadcast carrying START_PS arrives here with the same action and
        // runs startPs. An action matching no branch also starts PS, while an intent with no
        // action does nothing beyond creating the service.
        if(intent != null) {
            String action = intent.getAction();
            if(action == null) {
                // nothing to dispatch without an action
            }
            else if(action.equals("com.panda.WUR.action.START_PS")) {
                this.startPs();
            }
            else if(action.equals("com.panda.WUR.action.STOP_PS")) {
                this.stopPs();
            }
            else if(action.equals("com.panda.PSR.action.ON_USER_LOGIN")) {
                String rid = intent.getStringExtra("extraKeyRid");
                Logger.log("PandaSocket", "PSService.onStartCommand | PS on user login | rid > " + rid);
                // A null rid leaves the current token unchanged. An empty string is stored as
                // given, which is the same value that logout uses.
                if(rid != null) {
                    PandaSocketClient.getInstance().setToken(rid);
                }

                String cookie = intent.getStringExtra("extraKeyCookie");
                Logger.log("PandaSocket", "PSService.onStartCommand | PS on user login | cookie > " + (cookie == null ? "null" : "<hidden>"));
                if(cookie != null) {
                    PandaSocketClient.getInstance().updateCookie(cookie);
                }
            }
            else if(action.equals("com.panda.PSR.action.ON_USER_LOGOUT")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | PS on user logout");
                // Logout sets both credentials to empty strings rather than null.
                PandaSocketClient.getInstance().setToken("");
                PandaSocketClient.getInstance().updateCookie("");
            }
            else if(action.equals("com.panda.WUR.action.ACTION_ON_SETTING_CHANGED")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | setting changed");
                PSPrefs.getInstance(this).loadPrefs();
            }
            else if(action.equals("com.panda.WUR.action.PREBIND_Service")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | pre bind");
            }
            else if(action.equals("com.panda.PSR.action.SENDCHATMSG")) {
                String toRid = intent.getStringExtra("extraKeyChatToRidTo");
                String text = intent.getStringExtra("extraKeyChatContentText");
                String rnd = intent.getStringExtra("extraKeyChatRnd");
                Logger.log("PandaSocket", "PSService.onStartCommand | PS send sixin | <To:" + toRid + " rnd:" + rnd + "> text:" + text);
                // The sender id is the token from the last PS login, or an empty string after a
                // logout or a restart with a null intent.
                String fromRid = PandaSocketClient.getInstance().getToken();
                PandaSocketClient.getInstance().send(PacketFactory.createChatSend(toRid, fromRid, rnd, text));
            }
            else if(action.equals("com.panda.PSR.action.REPORT_STATUS")) {
                Serializable status = intent.getSerializableExtra("extraKeyReportStatus");
                // Only a HashMap extra is reported. Any other Serializable, or a missing extra, is
                // dropped without a log line.
                if(status != null && status instanceof HashMap) {
                    PandaSocketClient.getInstance().send(PacketFactory.createStatusReport(((HashMap)status)));
                }
            }
            else if(action.equals("com.panda.PSR.action.SET_RECONNECT_PRIVILEGE")) {
                PandaSocketClient.getInstance().resume();
            }
            else if(action.equals("com.panda.WUR.action.START_WUKONG")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | WK action:" + action);
                this.startWukong();
            }
            else if(action.equals("com.panda.WUR.action.STOP_WUKONG")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | WK action:" + action);
                this.stopWukong();
            }
            else if(action.equals("com.panda.WKR.action.ON_USER_LOGIN")) {
                String rid = intent.getStringExtra("extraKeyRid");
                Logger.log("PandaSocket", "PSService.onStartCommand | WK on user login | rid > " + rid);
                // Mirrors the PS login branch for Wukong: a null field is skipped, and the cookie
                // goes through updateCookieGracefully.
                if(rid != null) {
                    WukongManager.getInstance().setPandaId(rid);
                }

                String cookie = intent.getStringExtra("extraKeyCookie");
                Logger.log("PandaSocket", "PSService.onStartCommand | WK on user login | cookie > " + (cookie == null ? "null" : "<hidden>"));
                if(cookie != null) {
                    WukongManager.getInstance().updateCookieGracefully(cookie);
                }
            }
            else if(action.equals("com.panda.WKR.action.ON_USER_LOGOUT")) {
                Logger.log("PandaSocket", "PSService.onStartCommand | WK on user logout");
                WukongManager.getInstance().setPandaId("");
                WukongManager.getInstance().updateCookieGracefully("");
            }
            else if(action.equals("com.panda.WKR.action.ON_UPDATE_PDFT")) {
                String pdft = intent.getStringExtra("extraKeyPdft");
                // Null or empty values are ignored, so through these actions the pdft and network
                // settings can be replaced but not cleared.
                if(!TextUtils.isEmpty(pdft)) {
                    WukongManager.getInstance().setPdft(pdft);
                }
            }
            else if(action.equals("com.panda.WKR.action.ON_UPDATE_NET_INFO")) {
                String network = intent.getStringExtra("extraKeyNetwork");
                if(!TextUtils.isEmpty(network)) {
                    WukongManager.getInstance().setNetwork(network);
                }
            }
            else {
                Logger.log("PandaSocket", "PSService.onStartCommand | action:" + action);
                // Any unrecognised action starts PS, so a wake-up broadcast with an arbitrary
                // action still brings the socket client up.
                this.startPs();
            }
        }
        else {
            // A sticky restart delivers a null intent. PS is restarted here with empty credentials
            // until the next ON_USER_LOGIN arrives, and Wukong is not restarted in this branch.
            Logger.log("PandaSocket", "PSService.onStartCommand | start with null intent");
            this.startPs();
            PandaSocketClient.getInstance().setToken("");
            PandaSocketClient.getInstance().updateCookie("");
        }

        // START_STICKY
        return 1;
    }
}
