package tv.panda.mob.networkediagnose.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs a command line in the device's shell (sh -c) and keeps what it printed.
 */
public class ShellUtils {

    public static class CommandResult {
        public int result = -1;
        public String output = "";
        public String error = "";
    }

    /** Runs the command to its end; a command that can't be started gives its reason as error. */
    public static CommandResult execCommand(String command) {
        CommandResult res = new CommandResult();
        try {
            Process process = new ProcessBuilder("sh", "-c", command).start();
            final InputStream errStream = process.getErrorStream();
            FutureTask<String> errTask = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return read(errStream);
                }
            });
            new Thread(errTask).start();
            res.output = read(process.getInputStream());
            res.error = errTask.get();
            res.result = process.waitFor();
        } catch (Exception e) {
            res.error = e.getMessage();
        }
        return res;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
