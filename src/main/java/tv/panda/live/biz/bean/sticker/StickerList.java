/*
 * Holds a sticker list reply: its authseq value and the parsed stickers.
 */
package tv.panda.live.biz.bean.sticker;

import java.util.List;

public class StickerList {

    public String authSeq;

    public List<Sticker> stickers;

}
