package tv.panda.mob.networkediagnose.utils;

import tv.panda.mob.networkediagnose.diagnose.bean.PingResult;

/**
 * Pings a host with the device's ping command.
 */
public class PingUtils {

    /** count echo requests to host; the result is also kept as the last ping of DiagnoseManager. */
    public static ShellUtils.CommandResult ping(String host, int count) {
        ShellUtils.CommandResult res = ShellUtils.execCommand("ping -c " + count + " " + host);
        PingResult ping = new PingResult();
        ping.host = host;
        ping.success = res.result == 0;
        ping.output = res.result == 0 || res.error == null || res.error.isEmpty() ? res.output : res.error;
        DiagnoseManager.getInstance().pingResult = ping;
        return res;
    }
}
