/*
 * Reports a selected sticker's type, position and URL, and data changes.
 */
package tv.panda.live.res.sticker;

public interface StickerCallback {


	void onItemSelected(String type, int position, String url);

	void onDataChanged();


}
