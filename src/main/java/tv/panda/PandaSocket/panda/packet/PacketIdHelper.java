/*
 * Generates 64-bit packet ids from server-adjusted seconds, a per-second sequence and a device
 * code, all held in static fields that parseHeader resynchronises from an id received from the
 * server. Any failure inside generateId leaves the result at 0.
 */
package tv.panda.PandaSocket.panda.packet;

import java.nio.ByteBuffer;

import tv.panda.util.ByteUtil;

/**
 * id生成器
 * <p>
 * [4]秒数，加上与服务器的时间差
 * <p>
 * [2]自增报序号，上行为奇数
 * <p>
 * [2]设备码
 */
public class PacketIdHelper {
    // 客户端与服务器的时间差
    private static int timeOffset = 0;

    // 报序号（上行为奇数）
    private static short sequence = 1;
    // 设备码
    private static short sessionId = 0x0000;
    // 上一个消息的时间戳
    private static int lastTimestamp = 0;

    /**
     * 返回id
     */
    public static long generateId() {
        long id = 0;
        try {
            // 时间戳
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            // Within one local second the sequence steps by 2 so it stays odd: 1, 3, 5; a new
            // second restarts it at 1.
            if (timestamp == lastTimestamp) {
                sequence += 2;
            } else {
                sequence = 1;
            }
            lastTimestamp = timestamp;
            // 4byte int time
            byte[] timeBytes = ByteUtil.intToBytes(timestamp + timeOffset);
            // 2byte short seq
            byte[] sequenceBytes = ByteUtil.shortToBytes(sequence);
            // 2byte short sessionId
            byte[] sessionIdBytes = ByteUtil.shortToBytes(sessionId);
            // id 64bit
            // [time][sequence][sessionId]
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.put(timeBytes[0]);
            buffer.put(timeBytes[1]);
            buffer.put(timeBytes[2]);
            buffer.put(timeBytes[3]);
            buffer.put(sequenceBytes[0]);
            buffer.put(sequenceBytes[1]);
            buffer.put(sessionIdBytes[0]);
            buffer.put(sessionIdBytes[1]);
            id = ByteUtil.readLong(buffer.array(), 0);

        } catch (Exception e) {
        }
        return id;
    }

    /**
     * 与服务器同步时间差、报序号和设备码
     *
     * @param idBytes
     */
    public static void parseHeader(byte[] idBytes) {
        if (idBytes != null && idBytes.length >= 8) {
            int localTime = (int) (System.currentTimeMillis() / 1000);
            // The offset is server seconds minus local seconds, e.g. 1000 - 990 = 10, and
            // generateId adds it to each timestamp.
            timeOffset = ByteUtil.readInt(idBytes, 0) - localTime;
            // Takes the server's sequence, adds 2 and forces the result odd: 4 gives 7, and 5 also
            // gives 7.
            sequence = (short) ((ByteUtil.readShort(idBytes, 4) + 2) & 0xfffe | 0x0001);
            sessionId = ByteUtil.readShort(idBytes, 6);
        }
    }
}
