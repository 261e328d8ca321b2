package tv.panda.live.xy.view.card.newcard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * An info card: a dialog about one room user (rid) that shows data of type T.
 */
public abstract class BaseCard<T> extends Dialog {
    private String rid;

    public BaseCard(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        findViews();
    }

    protected abstract void setContentLayout();

    protected abstract void findViews();

    /** Fills the card with info; null clears it. */
    protected abstract void updateInfo(T info);

    public void showInfo(T info) {
        bindObject(info);
    }

    /** Shows data handed over untyped. */
    @SuppressWarnings("unchecked")
    public void bindObject(Object object) {
        updateInfo((T) object);
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRid() {
        return rid;
    }
}
