package tv.panda.live.xy.fans;

import android.view.View;

/**
 * Set only on the inflated error view, so errorView is non-null here. The list is emptied before
 * loadData() shows the spinner and refetches page 1.
 */
final class RetryClickListener implements View.OnClickListener {

    private final FansDialog dialog;
    private RetryClickListener(FansDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(FansDialog dialog) {
        return new RetryClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.errorView.setVisibility(View.GONE);
        if (dialog.adapter != null) {
            dialog.adapter.clearFans();
        }
        dialog.loadData();
    }
}
