/*
 * Runs a one-shot network diagnosis on the IntentService worker thread. onHandleIntent fetches a
 * host list from XYBiz or builds a fixed fallback, and diagnose then walks it in order: for each
 * host it resolves DNS, pings, probes a TCP port and optionally runs a traceroute, then it fetches
 * each request URL. Every result is appended to a JSON string built by hand. Progress text goes
 * out through broadcastLog as each step runs, and at the end the JSON is uploaded and an end
 * broadcast is sent. The shared stopped flag, set in onDestroy, is checked between steps so that a
 * stopped service returns early.
 */
package tv.panda.live.xy.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.LDNetDiagnoService.LDNetTraceRoute;

import org.json.JSONObject;

import java.util.ArrayList;

import tv.panda.session.AppSession;
import tv.panda.live.biz.bean.stream.HostListInfo;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.log.Logger;
import tv.panda.live.util.DeviceUtil;
import tv.panda.mob.networkediagnose.utils.AppUtils;
import tv.panda.mob.networkediagnose.utils.DeviceInfoUtils;
import tv.panda.mob.networkediagnose.utils.DiagnoseManager;
import tv.panda.mob.networkediagnose.utils.HttpUtils;
import tv.panda.mob.networkediagnose.utils.NetworkUtils;
import tv.panda.mob.networkediagnose.utils.PingUtils;
import tv.panda.mob.networkediagnose.utils.ShellUtils;
import tv.panda.statistic.rbistatistics.utils.BaseUtils;

/**
 * 描述：网络诊断服务
 */

public class ServerReachableService extends IntentService {
    private Handler handler;
    /**
     * Collects traceroute listener output for the current host. It is cleared before each host and
     * read right after startTraceRoute returns.
     */
    private String traceResult = "";
    /**
     * Set only in onDestroy. Once it is true, diagnose returns at its next check: the step already
     * running still finishes, but nothing after it happens, including the upload and the end
     * broadcast.
     */
    boolean stopped = false;

    public ServerReachableService() {
        // Name given to the IntentService worker thread.
        super("ServerReachableTestService");
    }

    /**
     * IntentService queues intents and handles them one at a time on its worker thread, so
     * repeated starts run diagnoses one after another.
     */
    public static void start(Context context) {
        Intent tIntent = new Intent(context, ServerReachableService.class);
        context.startService(tIntent);
    }

    /**
     * Stopping leads to onDestroy, which sets stopped and resets the traceroute and diagnose
     * singletons.
     */
    public static void stop(Context context) {
        Intent tIntent = new Intent(context, ServerReachableService.class);
        context.stopService(tIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("ServerReachableService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
        Logger.info("ServerReachableService", "onDestroy");
        LDNetTraceRoute.resetInstance();
        DiagnoseManager.getInstance().stop();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 检测开始，获取需要检测的host列表
        handler = new Handler(Looper.myLooper());
        // These session values identify the user for the host list request. The callback is null,
        // so the list is taken from the return value of getHostList.
        String rid = AppSession.getInstance().getUserInfo().rid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String version = DeviceUtil.getAppVersion(getApplicationContext());
        String plat = DeviceUtil.getPlatform();
        String guid = BaseUtils.getGuid(getApplicationContext());
        HostListInfo hostlistInfo = XYBiz.getInstance().getHostList(getApplicationContext(), "hostList", rid, ptTime, plat, version, guid, (XYBiz.HostListCallback) null);
        // When getHostList returns null, a fallback list is built. It has five hosts, each pinged
        // 5 times and traced, on ports 80, 443, and 1935 for the last three, plus two HTTP URLs.
        if (hostlistInfo == null) {
            // 获取失败时使用默认的检测列表
            hostlistInfo = new HostListInfo();
            hostlistInfo.hosts = new ArrayList<>();
            HostListInfo.Host info = new HostListInfo.Host();
            info.pingCount = 5;
            info.port = 80;
            info.trace = true;
            info.host = "media.example";
            hostlistInfo.hosts.add(info);

            info = new HostListInfo.Host();
            info.pingCount = 5;
            info.port = 443;
            info.trace = true;
            info.host = "status.example";
            hostlistInfo.hosts.add(info);

            info = new HostListInfo.Host();
            info.pingCount = 5;
            info.port = 1935;
            info.trace = true;
            info.host = "publish-a.example";
            hostlistInfo.hosts.add(info);

            info = new HostListInfo.Host();
            info.pingCount = 5;
            info.port = 1935;
            info.trace = true;
            info.host = "publish-b.example";
            hostlistInfo.hosts.add(info);

            info = new HostListInfo.Host();
            info.pingCount = 5;
            info.port = 1935;
            info.trace = true;
            info.host = "publish-c.example";
            hostlistInfo.hosts.add(info);

            hostlistInfo.requests = new ArrayList<>();
            hostlistInfo.requests.add("https://status.example/status.html");
            hostlistInfo.requests.add("https://media.example/debug/index");
            // Both branches end in diagnose; they differ only in where the list came from.
            diagnose(hostlistInfo);
        } else {
            diagnose(hostlistInfo);
        }
    }

    private void diagnose(HostListInfo hostlistInfo) {
        // With a null list nothing is logged, uploaded or broadcast, not even the end action.
        if (hostlistInfo == null)
            return;


        String device = "";
        String system = "";
        String connect = "";
        String version = "";
        String guid = "";
        String dns = "";
        String log = "";
        String json = "{";
        // The human-readable log pairs manufacturer and model, while the JSON below records the
        // model alone.
        device = DeviceInfoUtils.getManufacturer() + ":" + DeviceInfoUtils.getModel() + "\n";
        system = "Android" + DeviceInfoUtils.getSystemVersion() + "\n";
        connect = NetworkUtils.getNetworkType().getName() + "\n";
        version = AppUtils.getVersionName(getApplicationContext()) + "\n";
        guid = BaseUtils.getGuid(getApplicationContext()) + "\n";
        dns = NetworkUtils.getDns() + "\n";
        log = "device:" + device + "system:" + system + "connect:" + connect + "version:" + version + "guid:" + guid
                + "dns:" + dns;
        broadcastLog(log);

        json += "\"device\":\"" + DeviceInfoUtils.getModel() + "\",";

        json += "\"system\":\"" + DeviceInfoUtils.getSystemVersion() + "\",";

        json += "\"connect\":\"" + NetworkUtils.getNetworkType().getName() + "\",";

        json += "\"version\":\"" + AppUtils.getVersionName(getApplicationContext()) + "\",";

        // The JSON guid comes from DeviceInfoUtils.getGuid, whereas the log line above used
        // BaseUtils.getGuid.
        json += "\"guid\":\"" + DeviceInfoUtils.getGuid() + "\",";

        json += "\"dns\":\"" + NetworkUtils.getDns() + "\",";


        // If hosts is null, the whole "hosts" member is left out, and no gateway entry is added
        // either.
        if (hostlistInfo.hosts != null) {
            // 在hosts前加上网关地址
            HostListInfo.Host hostgateway = new HostListInfo.Host();
            hostgateway.pingCount = 5;
            hostgateway.host = "gateway";
            // The gateway entry is inserted at index 0 of the caller's own list, so it is checked
            // first. Only pingCount is set here, so its port and trace come from Host's defaults.
            hostlistInfo.hosts.add(0, hostgateway);

            json += "\"hosts\":[";
            for (int i = 0; i < hostlistInfo.hosts.size(); i++) {
                if (stopped)
                    return;

                HostListInfo.Host hostinfo = hostlistInfo.hosts.get(i);
                json += "{";
                boolean isGateway = false;
                //检查HOST地址
                String dnsresult = "";
                // The literal host name "gateway" marks this entry. Its address comes from
                // getGateway instead of DNS, and that address, not the name, is what gets pinged.
                if (hostinfo.host.equals("gateway")) {
                    isGateway = true;
                    dnsresult = NetworkUtils.getGateway();
                } else {
                    dnsresult = NetworkUtils.resolveHost(hostinfo.host);
                }
                broadcastLog("\ndns resolve " + hostinfo.host + " result " + dnsresult + "\n");
                // For a normal host, resolveHost runs a second time here; only the gateway reuses
                // dnsresult.
                json += "\"ip\":\"" + (isGateway ? dnsresult : NetworkUtils.resolveHost(hostinfo.host)) + "\",";

                if (stopped)
                    return;

                //PING HOST
                if (hostinfo.pingCount > 0) {
                    // Each member ends with a comma, or the next one starts with one.
                    json += "\"url\":\"" + hostinfo.host + "\",";
                    ShellUtils.CommandResult pingResult = PingUtils.ping(isGateway ? dnsresult : hostinfo.host, hostinfo.pingCount);
                    // Error and output are checked separately, so both can be written. The error
                    // goes through JSONObject.quote, and the comma check below keeps the two
                    // "ping" members separated.
                    if (!TextUtils.isEmpty(pingResult.error)) {
                        broadcastLog("PING HOST:" + hostinfo.host + " FAILURE:" + (pingResult.error) + "\n");
                        json += "\"ping\":" + JSONObject.quote(pingResult.error);
                    }
                    if (!TextUtils.isEmpty(pingResult.output)) {
                        broadcastLog("PING HOST:" + hostinfo.host + " SUCCEED\n" + pingResult.output + "\n");
                        // The output is made single-line before it is placed between quotes; for
                        // example, "a\r\nb" becomes "a|b".
                        String ping = pingResult.output.replace("\n", "|");
                        ping = ping.replace("\r", "");
                        if (!json.endsWith(","))
                            json += ",";
                        json += "\"ping\":\"" + ping + "\"";
                    }
                }

                if (stopped)
                    return;

                //CHECK PORT
                if (hostinfo.port > 0) {
                    // This comma separates tcp from the member added above.
                    if (!json.endsWith(","))
                        json += ",";
                    if (NetworkUtils.isPortReachable(hostinfo.host, hostinfo.port)) {
                        log = "Connection to " + hostinfo.host + " port " + hostinfo.port + " succeeded";
                        broadcastLog(log + "\n");
                        json += "\"tcp\":\"" + log + "\"";
                    } else {
                        log = "Connection to " + hostinfo.host + " port " + hostinfo.port + " failed";
                        broadcastLog(log + "\n");
                        json += "\"tcp\":\"" + log + "\"";
                    }
                }

                // 需要trace
                traceResult = "";
                if (hostinfo.trace) {
                    if (!json.endsWith(","))
                        json += ",";
                    // getInstance returns a shared object that onDestroy resets, so each traced
                    // host registers the listener again before starting.
                    LDNetTraceRoute traceRT = LDNetTraceRoute.getInstance();
                    log = "TRACEROUTE HOST:" + hostinfo.host + "\n";
                    broadcastLog(log);
                    traceRT.initListenter(new LDNetTraceRoute.LDNetTraceRouteListener() {
                        @Override
                        public void OnNetTraceUpdated(String log) {
                            if (log != null) {
                                // A line containing "ms" or "***" gets a newline appended, and
                                // that newline later turns into a "|" separator.
                                if (log.contains("ms") || log.contains("***")) {
                                    log += "\n";
                                }

                                traceResult += log;
                                broadcastLog(log);
                            }
                        }

                        @Override
                        public void OnNetTraceFinished() {
                            // 完成一轮traceroute
                        }
                    });

                    if (stopped)
                        return;

                    traceRT.startTraceRoute(hostinfo.host);
                    // traceResult is read as soon as startTraceRoute returns, so it includes only
                    // updates delivered by then. Its newlines become "|" and the whole text is
                    // quoted.
                    traceResult = traceResult.replace("\n", "|");
                    json += "\"traceroute\":" + JSONObject.quote(traceResult);
                }

                if (json.endsWith(","))
                    json = json.substring(0, json.length() - 1);
                json += "}";
                // Hosts are separated by commas, with none after the last one.
                if (i != hostlistInfo.hosts.size() - 1)
                    json += ",";
            }
            // If no requests section follows, the trailing comma here is removed at the end.
            json += "],";
        }
        if (stopped)
            return;

        // 检查HTTP请求
        if (hostlistInfo.requests != null) {
            // Each URL is fetched in list order. Its status code is written as a string, and its
            // body goes through JSONObject.quote.
            json += "\"requests\":[";
            for (int i = 0; i < hostlistInfo.requests.size(); i++) {
                if (stopped)
                    return;

                String url = hostlistInfo.requests.get(i);
                json += "{";
                json += "\"url\":\"" + url + "\",";
                HttpUtils.Response result = HttpUtils.request(url);
                String responseBody = result.body;
                broadcastLog("ADDRESS:" + url + " RESPONSECODE:" + result.code + " BODY:" + responseBody + "\n");
                json += "\"code\":\"" + result.code + "\",";
                json += "\"data\":" + JSONObject.quote(result.body) + "}";
                if (i != hostlistInfo.requests.size() - 1)
                    json += ",";
            }
            json += "]";
        }
        // Removes the comma left after "hosts" when requests is null, then closes the object.
        if (json.endsWith(","))
            json = json.substring(0, json.length() - 1);
        json += "}";
        // Checked after the JSON is built so that a stopped service skips the upload.
        if (stopped)
            return;


        // 诊断完成，上传信息
        String rid = AppSession.getInstance().getUserInfo().rid;
        String xid = AppSession.getInstance().getUserInfo().xid;
        String ptTime = AppSession.getInstance().getAuth().ptTime;
        String appver = DeviceUtil.getAppVersion(getApplicationContext());
        String plat = DeviceUtil.getPlatform();
        XYBiz.getInstance().uploadHostListResult(getApplicationContext(), "upHostListRes", rid, xid, ptTime, plat, appver, json);

        // The end broadcast is sent only if the service was not stopped during the upload.
        if (stopped)
            return;

        Intent tIntent = new Intent("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_END");
        sendBroadcast(tIntent);
    }

    private void broadcastLog(String s) {
        // Each chunk of progress text is sent as its own broadcast in the "log" extra, in the
        // order the steps run.
        Intent tIntent = new Intent("tv.panda.mob.networkediagnose.service.ACTION_NETWORK_DIAGNOSE_LOG");
        tIntent.putExtra("log", s);
        sendBroadcast(tIntent);
    }
}
