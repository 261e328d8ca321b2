/*
 * Routes every click on the view it is attached to into WebLoginActivity.onBackPressed(View),
 * passing the clicked view along; instances come only from the static create factory.
 */
package tv.panda.live.login;

import android.view.View;

final class WebLoginClickListener implements android.view.View.OnClickListener {

    private final WebLoginActivity activity;

    private WebLoginClickListener(WebLoginActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebLoginActivity activity) {
        return new WebLoginClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed(v);
    }
}
