/*
 * Started service that appends a map of encoded parameters to a URL and sends the result through
 * an HttpRequest. onCreate builds one HttpRequest over the shared StatisticsManager connection,
 * with a callback that returns false and does nothing with the response. onStartCommand reads the
 * type, data and base URL from the intent and, for types 1 and 4, calls sendUrl to join and send
 * them.
 */
package tv.panda.rbi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

import tv.panda.rbi.param.ParamEncoder;
import tv.panda.statistic.device.StatisticsManager;
import tv.panda.statistic.rbistatistics.net.HttpRequest;
import tv.panda.statistic.rbistatistics.net.RequestCallback;

/**
 * 发送statistics请求
 */
public class StatisticsService extends Service {

    private HttpRequest sender;

    public StatisticsService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach this service through startService.
        return null;
    }


    @Override
    public void onCreate() {
        if (sender == null) {
            // Built once per service instance and reused for every command; every response goes to
            // the same do-nothing callback.
            sender = new HttpRequest(StatisticsManager.getInstance().getConnection(), new RequestCallback() {
                @Override
                public boolean onResponse(boolean success, String rawResponse, String rawRequest) {
                    return false;
                }
            });
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A missing service_type defaults to 1, which takes the send path; values other than 1 and
        // 4 are ignored.
        int Type = intent.getIntExtra("service_type", 1);
        switch (Type) {
            case 1:
            case 4:
                HashMap<String, String> mData = (HashMap<String, String>) intent.getSerializableExtra("service_data");
                String r = intent.getStringExtra("service_url");
                sendUrl(r, mData);
                break;
        }
        // If the process is killed, the system neither restarts the service nor redelivers this
        // intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * 发送rbi流程
     */
    private void sendUrl(String r, HashMap<String, String> mData) {
        String appendUrl = ParamEncoder.encode(mData);
        // A null or empty URL drops the data without sending.
        if (!TextUtils.isEmpty(r) && (r.length() > 0)) {
            // Keeps one separator: a URL ending in & is used as is, otherwise & is added, so
            // base?a=1 plus b=2 gives base?a=1&b=2.
            if (!r.substring(r.length() - 1, r.length()).equals("&")) {
                r += "&";
            }
            r += appendUrl;
            //真正发请求
            sender.request(r, "");
        }
    }
}
