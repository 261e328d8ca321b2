/*
 * Toggles a StickerFragment in R.id.fragment_container_stickers_root_layout through the activity's
 * support FragmentManager, creating it on first show. The first show replaces the container
 * content and adds a back-stack entry. Later shows show the fragment and call refresh on it, and
 * hiding only hides it without popping. Sticker choices from the fragment send a statistics event
 * when a non-empty xl is given, then pass path and index to the StreamSticker set through
 * setSticker. Clearing is sent as a choice with an empty path and index -1.
 */
package tv.panda.live.res.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.panda.live.res.R;
import tv.panda.live.res.statistics.StatisticsReporter;
import tv.panda.live.sticker.StreamSticker;
import tv.panda.logger.Logger;

/**
 * Sticker panel hosting StickerFragment. It applies chosen stickers to the StreamSticker and
 * reports a panel close to the listener and to the handler as message 201.
 */
public class StickerView extends FrameLayout implements StickerFragment.StickerListener{

    /**
     * Told when the fragment asks to close, before handler message 201 is sent.
     */
    public interface StickerListener {
        void onStickerToggle();
    }

    private StickerListener listener;

    public void setStickerViewListener(StickerListener listener) {
        this.listener = listener;
    }

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Shared field: each show or hide begins a new transaction and overwrites it.
     */
    private FragmentTransaction transaction;
    private StickerFragment stickerFragment;

    public StickerView(@NonNull Context context) {
        super(context);
        initFragmentManager(context);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFragmentManager(context);
    }

    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFragmentManager(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFragmentManager(context);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Handler handler;

    private StreamSticker sticker;
    public void setSticker(StreamSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * The cast needs the context to be a FragmentActivity. In edit mode context and
     * fragmentManager stay null.
     */
    private void initFragmentManager(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
    }

    /**
     * When hiding, the view goes GONE before the fragment is hidden. When showing, the fragment
     * transaction is started before the view becomes VISIBLE.
     */
    public void toggleVisibility() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            showStickerFragment(false);
        } else {
            showStickerFragment(true);
            setVisibility(VISIBLE);
        }
    }

    public void showStickerFragment(boolean visibility) {
        if(visibility) {
            if (stickerFragment == null) {
                stickerFragment = new StickerFragment();
                stickerFragment.setStickerListener(this);
            }
            // isAdded is false on first show and whenever the fragment has been taken out of the
            // manager, so those cases run the replace.
            if (!stickerFragment.isAdded()) {
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container_stickers_root_layout, stickerFragment);
                transaction.addToBackStack("TieZhiFragment");
                transaction.commitAllowingStateLoss();
                Logger.d("showTieZhiFragmentOrNot", "mTieZhiFragment is ADD");
            } else {
                transaction = fragmentManager.beginTransaction();
                transaction.show(stickerFragment);
                transaction.commitAllowingStateLoss();
                // refresh is called only when an already added fragment is shown again, not on its
                // first add.
                stickerFragment.refresh();
                Logger.d("showTieZhiFragmentOrNot", "mTieZhiFragment is show");
            }
        } else {
            // Hiding keeps the fragment added and its back-stack entry in place, so the next show
            // takes the show branch.
            transaction = fragmentManager.beginTransaction();
            transaction.hide(stickerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private final String TAG = "StickerView";
    @Override
    public void onStickerSelected(String path, int index, String xl) {
        // Without a StreamSticker, the choice is ignored entirely, including the statistics
        // report. The report is sent before the sticker is applied.
        if (sticker != null) {
            Logger.d(TAG, index + "\n" + path);
            if (!TextUtils.isEmpty(xl)) {
                StatisticsReporter.report(StatisticsReporter.EVENT_STICKER, xl, "");
            }
            sticker.setSticker(path, index);
        }
    }

    @Override
    public void onClearSticker() {
        // Passing a null xl means no statistics event; StreamSticker receives an empty path and
        // index -1.
        onStickerSelected("", -1, null);
    }

    @Override
    public void onClose() {
        // Both targets are optional. The listener is called first, then empty message 201 goes to
        // the handler.
        if (listener != null) {
            listener.onStickerToggle();
        }
        if(handler != null) {
            handler.sendEmptyMessage(201);
        }
    }

}
