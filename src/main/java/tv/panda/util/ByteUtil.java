/*
 * Converts between Java integers and big-endian byte arrays through ByteBuffer. The read methods
 * copy 2, 4 or 8 bytes starting at offset and throw ArrayIndexOutOfBoundsException when fewer
 * remain. The write methods return a new array of the same width.
 */
package tv.panda.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtil {
    /**
     * Example: bytes 00 00 01 02 give 258; a first byte of 0x80 or more gives a negative int.
     */
    public static int readInt(byte[] b, int offset) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(b[offset]);
        buffer.put(b[offset+1]);
        buffer.put(b[offset+2]);
        buffer.put(b[offset+3]);
        // Absolute get at index 0, so the position advanced by put does not matter.
        return buffer.getInt(0);
    }

    public static short readShort(byte[] b, int offset) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(b[offset]);
        buffer.put(b[offset+1]);
        return buffer.getShort(0);
    }

    public static long readLong(byte[] b, int offset) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(b[offset]);
        buffer.put(b[offset+1]);
        buffer.put(b[offset+2]);
        buffer.put(b[offset+3]);
        buffer.put(b[offset+4]);
        buffer.put(b[offset+5]);
        buffer.put(b[offset+6]);
        buffer.put(b[offset+7]);
        return buffer.getLong(0);
    }

    public static byte[] intToBytes(int v) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(v);        // write
        ((Buffer) buffer).flip();          // need flip
        // array() returns the whole backing array whatever the position, e.g. 258 becomes 00 00 01
        // 02.
        return buffer.array();
    }

    public static byte[] longToBytes(long v) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(v);        // write
        ((Buffer) buffer).flip();          // need flip
        return buffer.array();
    }

    /**
     * readShort(shortToBytes(v), 0) gives v back for every short.
     */
    public static byte[] shortToBytes(short v) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(v);        // write
        ((Buffer) buffer).flip();          // need flip
        return buffer.array();
    }
}
