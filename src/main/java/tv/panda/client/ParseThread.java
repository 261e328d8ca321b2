package tv.panda.client;

import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.panda.packer.PacketCodec;
import tv.panda.util.Logger;

/**
 * Decodes the bytes read into packets with the protocol's codec and hands each batch to the holder.
 * Bytes of a frame not yet complete wait for the next chunk.
 */
class ParseThread extends WorkThread {
    private final PacketCodec codec;
    private byte[] pending = new byte[0];

    ParseThread(WorkThreadHolder holder, Class codecClass) {
        super("PandaSocket-parse", holder);
        Object codec = newInstance(codecClass);
        this.codec = codec instanceof PacketCodec ? (PacketCodec) codec : null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (codec == null || !(msg.obj instanceof byte[])) {
            return true;
        }
        byte[] chunk = (byte[]) msg.obj;
        byte[] data = Arrays.copyOf(pending, pending.length + chunk.length);
        System.arraycopy(chunk, 0, data, pending.length, chunk.length);
        List packets = new ArrayList();
        try {
            int used = codec.decodeAll(data, packets);
            pending = Arrays.copyOfRange(data, used, data.length);
        } catch (Exception e) {
            Logger.log("PandaSocket", "ParseThread | dropped bad data > " + e);
            pending = new byte[0];
        }
        if (!packets.isEmpty()) {
            holder.dispatchMessages(packets);
        }
        return true;
    }
}
