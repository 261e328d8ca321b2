/*
 * Receives the click that SharePanel forwards from its platform layout.
 */
package tv.panda.live.xy.share;

public interface ShareCallback {
    void onPlatformLayoutClick();
}
