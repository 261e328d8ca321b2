package tv.panda.live.router;

import android.app.Application;
import android.content.Intent;

import tv.panda.session.AppSession;

/**
 * Opens the program's screens across its modules. The screens carry ARouter paths
 * (/live_panda/home, /live_xy/stream); ARouter finds them in a route table it reads from the
 * installed apk's dex files, which a JVM host has not got, so the screens are opened by their
 * component names, the classes those paths stand for.
 */
public class LiveRouter {
    static final String HOST_PAGE = "tv.panda.live.panda.activity.HomeActivity";
    /** The camera stream screen (the prepare presenter's stream activity). */
    public static final String VERTICAL_LIVE = "tv.panda.live.xy.activity.StreamActivity";
    static final String LOGIN = "tv.panda.live.login.LoginActivity";

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    /** The anchor's host page; fromLogin marks a page opened right after a login. */
    public static void openHostPage(boolean fromLogin) {
        open(HOST_PAGE, fromLogin, 0);
    }

    /** The vertical live room. */
    public static void openVerticalLive(boolean fromLogin) {
        open(VERTICAL_LIVE, fromLogin, 0);
    }

    public static void toLogin() {
        open(LOGIN, false, Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** Forgets the session and goes back to the login screen. */
    public static void logout() {
        AppSession.getInstance().clear();
        toLogin();
    }

    /** Starts the program anew from its launcher, as after a restore it can't rebuild. */
    public static void relaunch() {
        toLogin();
    }

    /** The login screen closes the program when it is started with "exit". */
    public static void exitApp() {
        Intent intent = new Intent().setClassName(app, LOGIN).putExtra("exit", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    private static void open(String screen, boolean fromLogin, int flags) {
        Intent intent = new Intent().setClassName(app, screen).putExtra("from_login", fromLogin)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        app.startActivity(intent);
    }
}
