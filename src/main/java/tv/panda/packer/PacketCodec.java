/*
 * Contract to encode a packet into bytes and decode byte data into a list.
 */
package tv.panda.packer;

import java.util.List;

public interface PacketCodec {
    byte[] encode(Object packet);

    int decodeAll(byte[] data, List out);
}
