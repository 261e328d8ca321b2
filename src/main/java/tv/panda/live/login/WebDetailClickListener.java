/*
 * Routes every click on the view it is attached to into WebDetailActivity.onBackPressed(View),
 * passing the clicked view along; instances come only from the static create factory.
 */
package tv.panda.live.login;

import android.view.View;

final class WebDetailClickListener implements android.view.View.OnClickListener {

    private final WebDetailActivity activity;

    private WebDetailClickListener(WebDetailActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebDetailActivity activity) {
        return new WebDetailClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed(v);
    }
}
