/*
 * Holds a protocol's connection config: getKey builds the dispatch request from the current
 * properties, isSupported takes in the dispatch reply and stores its server list and ping
 * interval, and getKeys hands back that list as the addresses to connect to. Subclasses pass their
 * own dispatch URL and codec class.
 */
package tv.panda.PandaSocket.panda;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.panda.packer.ApiConfig;

/**
 * PS protocol config. getKey is the dispatch URL, which reports the connection's properties and
 * extras in its query; isSupported reads the dispatch answer
 * {"errno":0,"data":{"addrs":["host:port",...],"ping":seconds}} and getKeys gives the addresses.
 * The codec is PacketCoder, registered as both "cls_parser" and "cls_packer".
 */
public class PropertyReporter extends ApiConfig {
    private static final String DISPATCH_URL = "https://sock.gate.live.example/ps/dispatch";
    private final String dispatchUrl;
    private String[] addresses = new String[0];

    public PropertyReporter() {
        this(DISPATCH_URL, PacketCoder.class);
    }

    /**
     * Both codec slots get the same class because each codec both decodes frames and packs
     * outgoing packets.
     */
    protected PropertyReporter(String dispatchUrl, Class codec) {
        this.dispatchUrl = dispatchUrl;
        classes.put("cls_parser", codec);
        classes.put("cls_packer", codec);
    }

    @Override
    public String getKey() {
        // The maps are copied under the lock that isSupported also takes to write strings, so
        // buildUrl works on one consistent snapshot.
        Map params = new HashMap();
        synchronized (this) {
            params.putAll(strings);
            params.putAll(extras);
        }
        return buildUrl(dispatchUrl, params, true);
    }

    @Override
    public boolean isSupported(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray addrs = json.getJSONObject("data").getJSONArray("addrs");
            // A reply is rejected if errno is not 0 (a missing errno counts as -1) or if the list
            // is empty, and the stored addresses are then left as they were. A missing data or
            // addrs member throws and ends up in the catch, which also returns false.
            if (json.optInt("errno", -1) != 0 || addrs.length() == 0) {
                return false;
            }
            String[] list = new String[addrs.length()];
            for (int i = 0; i < list.length; i++) {
                list[i] = addrs.getString(i);
            }
            int ping = json.getJSONObject("data").optInt("ping", 0);
            synchronized (this) {
                addresses = list;
                if (ping > 0) {
                    strings.put("prop_timeout_ping", String.valueOf(ping));
                }
                enabled = true;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public synchronized String[] getKeys() {
        return addresses;
    }
}
