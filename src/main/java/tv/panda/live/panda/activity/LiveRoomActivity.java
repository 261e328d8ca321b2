package tv.panda.live.panda.activity;

import android.support.v4.app.FragmentActivity;

/** Base of the camera broadcast screens; the gift rank rows inside it are the compact ones. */
public abstract class LiveRoomActivity extends FragmentActivity {
}
