package tv.panda.PandaSocket.panda.packet;

import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据体. Most bodies are a map of string properties that goes on the wire as UTF-8 JSON.
 */
public abstract class PacketBody implements Serializable {
    protected Map properties = new HashMap();
    private Packet ownerPacket;

    public abstract byte[] toByte();

    /**
     * null when the property is absent.
     */
    public String getPropery(String key) {
        Object value = properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void setOwnerPacket(Packet packet) {
        this.ownerPacket = packet;
    }

    protected byte[] propertiesToJson() {
        return new JSONObject(properties).toString().getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Copies every member of json as a string; nested objects keep their JSON text.
     */
    protected void putAll(JSONObject json) {
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            properties.put(key, String.valueOf(json.opt(key)));
        }
    }

    @Override
    public String toString() {
        return String.valueOf(properties);
    }
}
