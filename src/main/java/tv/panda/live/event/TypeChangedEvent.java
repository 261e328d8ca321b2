package tv.panda.live.event;

/** The anchor's room category was changed (posted on the EventBus). */
public class TypeChangedEvent {
    public final String typeId;
    public final String typeName;

    public TypeChangedEvent(String typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }
}
