/*
 * Shows a dialog offering horizontal and vertical stream orientation, and marks the one reported
 * by LiveSettings.isHorizontal() with the selected icon. ButterKnife inflates and binds the
 * content inside createContentView, so the two text fields are usable only after that call.
 * Tapping either option just dismisses the dialog.
 */
package tv.panda.live.panda.dialog;

import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tv.panda.live.panda.R;
import tv.panda.live.res.dialog.BaseDialog;
import tv.panda.live.util.LiveSettings;

public class PrepareOritationDialog extends BaseDialog {
    @BindView(R.id.pl_libpanda_horizontal)
    AppCompatTextView tvHorizontal;
    @BindView(R.id.pl_libpanda_vertical)
    AppCompatTextView tvVertical;
    @Override
    protected final int getStyleRes() {
        return R.style.pl_libpanda_prepare_dialog_oritation_style;
    }

    @Override
    protected final View createContentView() {
        // Binding has to follow inflation before tvHorizontal and tvVertical are touched, because
        // both fields are filled by ButterKnife.bind.
        View view = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_dialog_oritation_layout, null, false);
        ButterKnife.bind(this, view);
        boolean isHorizontal = LiveSettings.isHorizontal();
        // Exactly one option gets the selected drawable, shown on the left. For example,
        // isHorizontal true gives the horizontal row the selected icon and the vertical row the
        // normal one.
        tvHorizontal.setCompoundDrawablesWithIntrinsicBounds(isHorizontal ? R.drawable.pl_libpanda_ico_dialog_oritation_selected : R.drawable.pl_libpanda_ico_dialog_oritation_normal, 0, 0, 0);
        tvVertical.setCompoundDrawablesWithIntrinsicBounds(!isHorizontal ? R.drawable.pl_libpanda_ico_dialog_oritation_selected : R.drawable.pl_libpanda_ico_dialog_oritation_normal, 0, 0, 0);
        return view;
    }

    @OnClick({R.id.pl_libpanda_horizontal, R.id.pl_libpanda_vertical})
    public void onClick(View view) {
        // Both options only close the dialog; no orientation is written here.
        dismissDialog();
    }

    protected PrepareOritationDialog() {
        super(null);
    }
}
