package tv.panda.live.res.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.panda.live.res.R;

/**
 * The sticker panel of the camera screen: close hides it, and clear takes the current sticker off.
 */
public class StickerFragment extends Fragment {

    public interface StickerListener {
        void onClose();

        void onClearSticker();
    }

    private StickerListener stickerListener;

    public void setStickerListener(StickerListener listener) {
        stickerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        view.findViewById(R.id.sticker_close).setOnClickListener(v -> {
            if (stickerListener != null) {
                stickerListener.onClose();
            }
        });
        view.findViewById(R.id.sticker_clear).setOnClickListener(v -> {
            if (stickerListener != null) {
                stickerListener.onClearSticker();
            }
        });
        return view;
    }

    /** Shown again: the panel starts from its first row. */
    public void refresh() {
        if (getView() != null) {
            getView().scrollTo(0, 0);
        }
    }
}
