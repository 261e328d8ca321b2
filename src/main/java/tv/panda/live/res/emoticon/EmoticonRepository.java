/*
 * A fixed, read-only table of emoticon keys and their drawables; EmoticonBuilder scans it in this
 * order to find a key's image.
 */
package tv.panda.live.res.emoticon;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.panda.live.res.R;
import tv.panda.live.res.model.FaceItem;

/** The emoticons the chat offers, in the order the face pages show them. */
public final class EmoticonRepository {
    /**
     * Unmodifiable, so callers of getFaces can't change the shared table; the order is the face
     * pages' order, and a key matches its first entry.
     */
    private static final List<FaceItem> FACES = Collections.unmodifiableList(Arrays.asList(
            new FaceItem("[微笑]", R.drawable.pl_libres_face_smile),
            new FaceItem("[大笑]", R.drawable.pl_libres_face_laugh),
            new FaceItem("[哭]", R.drawable.pl_libres_face_cry),
            new FaceItem("[生气]", R.drawable.pl_libres_face_angry),
            new FaceItem("[爱心]", R.drawable.pl_libres_face_heart),
            new FaceItem("[赞]", R.drawable.pl_libres_face_like),
            new FaceItem("[鼓掌]", R.drawable.pl_libres_face_clap),
            new FaceItem("[再见]", R.drawable.pl_libres_face_bye)));

    private EmoticonRepository() {
    }

    public static List<FaceItem> getFaces() {
        return FACES;
    }
}
