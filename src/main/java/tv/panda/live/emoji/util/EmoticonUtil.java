package tv.panda.live.emoji.util;

import java.util.ArrayList;

import tv.panda.live.emoji.bean.EmoticonBean;
import tv.panda.live.res.emoticon.EmoticonRepository;
import tv.panda.live.res.model.FaceItem;

/** The emoticons the input box offers: each face's key, written into the text as itself. */
public final class EmoticonUtil {
    private EmoticonUtil() {
    }

    public static ArrayList<EmoticonBean> getEmoticons() {
        ArrayList<EmoticonBean> list = new ArrayList<>();
        for (FaceItem face : EmoticonRepository.getFaces()) {
            list.add(new EmoticonBean(face.key, face.key));
        }
        return list;
    }
}
