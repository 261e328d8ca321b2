/*
 * Turns the device status properties copied in by the constructor into a UTF-8 JSON byte body for
 * a status-report packet.
 */
package tv.panda.PandaSocket.panda.packet;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 设备状信息上报数据体
 */
public class PacketBodyStatusReport extends PacketBody {

    /**
     * @param propMap 状态信息（自己定义的）
     */
    public PacketBodyStatusReport(HashMap propMap) {
        properties.putAll(propMap);
    }

    @Override
    public byte[] toByte() {
        try {
            // An empty map yields null rather than an empty JSON object.
            if (properties.size() > 0) {
                // prop to json string
                JSONObject json = new JSONObject();
                Set<Map.Entry> set = (Set<Map.Entry>) properties.entrySet();
                for (Map.Entry entry : set) {
                    // A key that is not a String throws ClassCastException here, which the catch
                    // below turns into a null body.
                    json.put((String) entry.getKey(), entry.getValue());
                }
                String jsonString = json.toString();
                // json string to bytes
                byte[] bs = jsonString.getBytes("UTF-8");
                return bs;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
