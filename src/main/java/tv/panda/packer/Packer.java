/*
 * Contract for creating a new packet object and packing a source object.
 */
package tv.panda.packer;

public interface Packer {
    Object newPacket();

    Object pack(Object source);
}
