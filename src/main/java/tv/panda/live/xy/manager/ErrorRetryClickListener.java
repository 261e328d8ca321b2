/*
 * Retry handler for the dialog's error view: it hides the view, empties the list and calls
 * loadData, which shows the spinner and fetches page 1 after a delay.
 */
package tv.panda.live.xy.manager;

import android.view.View;

final class ErrorRetryClickListener implements View.OnClickListener {
    private final RoomManagerDialog owner;

    private ErrorRetryClickListener(RoomManagerDialog roomManagerDialog) {
        this.owner = roomManagerDialog;
    }


    public static View.OnClickListener create(RoomManagerDialog owner) {
        return new ErrorRetryClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.errorView.setVisibility(View.GONE);
        owner.adapter.clear();
        owner.loadData();
    }
}
