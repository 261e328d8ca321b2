package com.sensetime.stmobile;

/**
 * Stand-in for SenseTime's sticker renderer (no registry serves it): only its face-point callback,
 * which the camera screen implements.
 */
public class STMobileStickerNative {
    public interface ItemCallback {
        void processTextureCallback(String facepoints, int faceid);
    }
}
