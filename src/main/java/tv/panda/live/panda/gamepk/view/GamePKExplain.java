/*
 * Shows the game PK rules page in a view with a back icon, a title and a web view wrapper.
 * showExplain makes the view visible and then loads the page. Back taps and every visibility
 * change are forwarded to viewListener from the base view, when one is set.
 */
package tv.panda.live.panda.gamepk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.panda.live.panda.R;
import tv.panda.live.panda.gamepk.base.GamePkBaseView;
import tv.panda.live.webview.WebViewWrapper;

/**
 * 游戏区PK规则说明页面
 */
public class GamePKExplain extends GamePkBaseView implements View.OnClickListener {

    private WebViewWrapper webView;

    public GamePKExplain(Context context) {
        super(context);
        initViews(context);
    }

    public GamePKExplain(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GamePKExplain(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Attaches the layout to this view (attachToRoot is true), so the views are found among its
     * new children. Every constructor calls this, so webView is set before loadContent can run.
     */
    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.pl_libpanda_layout_game_pk_explain, this, true);
        root.findViewById(R.id.iv_game_pk_title_back).setOnClickListener(this);
        TextView title = (TextView) root.findViewById(R.id.tv_game_pk_title_text);
        title.setText(R.string.pl_libpanda_game_pk_explain);
        webView = (WebViewWrapper) root.findViewById(R.id.web_view_wrapper_game_pk_explain);
    }

    public void loadContent() {
        webView.loadPage("https://m.live-site.example/sp/salutepk_content.html");
        // Color 0 is fully transparent, so whatever is behind the web view shows through.
        webView.setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Only the back icon's id triggers onBack here.
        super.onClick(v);
        if (v.getId() == R.id.iv_game_pk_title_back) {
            if (viewListener != null) {
                viewListener.onBack();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The new visibility is applied first and then passed to viewListener. The call made
        // inside showExplain is forwarded too.
        super.setVisibility(visibility);
        if (viewListener != null) {
            viewListener.setLittleViewVisibility(visibility);
        }
    }

    public void showExplain() {
        setVisibility(VISIBLE);
        loadContent();
    }
}
