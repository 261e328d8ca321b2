package tv.panda.statistic.rbistatistics.net;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events waiting to be sent, the room they belong to ("" outside a room) and where they go.
 */
public class EventStore {
    public final List<Map> pending = new CopyOnWriteArrayList<>();
    public String roomId = "";
    public String baseUrl = "https://dd.stats.example/";
}
