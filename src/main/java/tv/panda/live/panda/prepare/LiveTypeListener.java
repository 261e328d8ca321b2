package tv.panda.live.panda.prepare;

/** The live type chosen in a type list. */
public interface LiveTypeListener {
    void onTypeSelected(String name, String typeId, String typeKey);
}
