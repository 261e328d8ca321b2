/*
 * Reports the device's network from the application context that DiagnoseManager.start stores, so
 * start must run before getNetworkType, getDns or getGateway. resolveHost and isPortReachable work
 * on their own. A port check also becomes DiagnoseManager's last socket result.
 */
package tv.panda.mob.networkediagnose.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import tv.panda.mob.networkediagnose.diagnose.bean.SocketResult;

/** The network the device is on, and checks of hosts on it. */
public class NetworkUtils {

    public enum NetworkType {
        WIFI("WIFI"), MOBILE("MOBILE"), NONE("NONE");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) DiagnoseManager.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        // With no active network, or one that is not yet connected, the type is NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Every connected type other than Wi-Fi, Ethernet included, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    /** The active network's DNS servers, comma separated. */
    public static String getDns() {
        StringBuilder dns = new StringBuilder();
        LinkProperties properties = connectivity().getLinkProperties(connectivity().getActiveNetwork());
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                // The comma goes before each address after the first, so two servers give "a,b"
                // with no trailing comma.
                dns.append(dns.length() > 0 ? "," : "").append(address.getHostAddress());
            }
        }
        return dns.toString();
    }

    /** The Wi-Fi gateway's address; empty off Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static String getGateway() {
        WifiManager wifi = (WifiManager) DiagnoseManager.getInstance().context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        android.net.DhcpInfo dhcp = wifi.getDhcpInfo();
        // DhcpInfo holds the gateway as an int, which Formatter turns into dotted text.
        return dhcp == null ? "" : Formatter.formatIpAddress(dhcp.gateway);
    }

    /** The host's addresses, comma separated; empty when it does not resolve. */
    public static String resolveHost(String host) {
        StringBuilder ips = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.append(ips.length() > 0 ? "," : "").append(address.getHostAddress());
            }
        } catch (Exception e) {
            // Any failure to resolve gives "", so a caller can't tell an unknown host from other
            // errors.
            return "";
        }
        return ips.toString();
    }

    /** Tries a TCP connection (3 s); the result is also kept as the last port check of DiagnoseManager. */
    public static boolean isPortReachable(String host, int port) {
        SocketResult res = new SocketResult();
        res.host = host;
        res.port = port;
        // try-with-resources closes the socket whether or not the connect succeeds.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            res.connected = true;
        } catch (Exception e) {
            res.connected = false;
        }
        // Each call replaces the previous result. The field is volatile, so other threads see the
        // newest one.
        DiagnoseManager.getInstance().socketResult = res;
        return res.connected;
    }
}
