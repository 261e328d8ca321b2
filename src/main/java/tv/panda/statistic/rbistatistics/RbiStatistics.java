/*
 * Facade that picks one Sender implementation and forwards calls to it. setCore selects the sender
 * by number and returns the shared instance, so calls chain as setCore(n).attachWithTimer(...) or
 * setCore(n).addEvent(...). The selected sender is static and shared by all callers, so a later
 * setCore changes where every further event goes. Static fields hold the current location, which
 * LocationSender reads, and flush delegates to TimerController.
 */
package tv.panda.statistic.rbistatistics;

import android.content.Context;

import java.util.Map;

import tv.panda.statistic.rbistatistics.sender.IntervalSender;
import tv.panda.statistic.rbistatistics.sender.LocationSender;
import tv.panda.statistic.rbistatistics.sender.PlaybackSender;
import tv.panda.statistic.rbistatistics.sender.Sender;
import tv.panda.statistic.rbistatistics.sender.TimerSender;
import tv.panda.statistic.rbistatistics.sender.TypeFiveSender;
import tv.panda.statistic.rbistatistics.sender.TypeFourSender;
import tv.panda.statistic.rbistatistics.sender.TypeSixSender;
import tv.panda.statistic.rbistatistics.timer.TimerController;

public class RbiStatistics {


    public static String MSG_ID_KEY = "msgid";
    public static String LOCATION_KEY = "location";
    /**
     * Null until setCore receives a number from 1 to 7; attachWithTimer and addEvent need it set
     * first.
     */
    private static Sender sender;

    public static String sessionKey = null;
    // 当前使用的地址
    public static String currentLocation = null;
    public static String locationName = null;

    private static RbiStatistics INSTANCE = new RbiStatistics();


    public void attachWithTimer(Context context, String uid, int Type) {
        sender.attach(context, uid);
        if (Type > 0) {
            // Type only decides whether a timer is started; the sender always receives 5000. Of
            // the senders shown, only IntervalSender acts on startTimer.
            sender.startTimer(context, 5000);
        }
    }


    public static RbiStatistics setCore(int coreType) {
        // Mapping: 1 TimerSender, 2 IntervalSender, 3 PlaybackSender, 4 TypeFourSender, 5
        // LocationSender, 6 TypeFiveSender, 7 TypeSixSender; any other number keeps the previous
        // sender.
        if (coreType == 1) {
            sender = TimerSender.getInstance();
        } else if (coreType == 2) {
            sender = IntervalSender.getInstance();
        } else if (coreType == 3) {
            sender = PlaybackSender.getInstance();
        } else if (coreType == 4) {
            sender = TypeFourSender.getInstance();
        } else if (coreType == 5) {
            sender = LocationSender.getInstance();
        } else if (coreType == 6) {
            sender = TypeFiveSender.getInstance();
        } else if (coreType == 7) {
            sender = TypeSixSender.getInstance();
        }
        return INSTANCE;
    }


    public void addEvent(Map event) {
        sender.addEvent(event);
    }

    public static String getCurrentLocation() {
        return currentLocation;
    }


    public static void flush() {
        TimerController.getInstance().flush();
    }
}
