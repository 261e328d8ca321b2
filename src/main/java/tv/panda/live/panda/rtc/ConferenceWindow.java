/*
 * Keeps two kinds of state. One is the pending requests, mirrored by nickname into the ListView.
 * The other is the co-host, who moves through two slots: connecting (the server took the request
 * and the RTC join started), then connected (onRemoteWindowAttached). create registers the window
 * on the EventBus, so onApply, onApplyCancel and onInterrupt run on the main thread, and release
 * must be called to unregister it. onInterrupt, onRemoteWindowDetached and stopConference all
 * clear the slots through leave, which also stops the RTC side.
 */
package tv.panda.live.panda.rtc;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qiniu.pili.droid.a.e_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import kd.push.panda.entities.RTCApply;
import kd.push.panda.entities.RTCApplyCancel;
import kd.push.panda.entities.RTCInterrupt;
import tv.panda.live.biz.stream.StreamApi;
import tv.panda.live.panda.R;
import tv.panda.live.panda.rtc.entity.ConferenceRoom;
import tv.panda.live.panda.rtc.entity.ConferenceUser;
import tv.panda.live.util.ToastUtil;

/**
 * The co-host panel of the second engine's camera screen. Viewers' requests arrive from the push
 * channel (RTCApply, RTCApplyCancel, RTCInterrupt on the EventBus) and are listed; tapping one
 * takes it on the live server, which gives the RTC room the streaming manager joins. The remote
 * picture attaching makes the viewer the co-host; stopConference ends it on both.
 */
public class ConferenceWindow extends PopupWindow {

    public interface ConferenceListener {
        /**
         * This class always passes false for connected here.
         */
        void onConferenceRequest(ConferenceUser user, boolean connected);

        /**
         * prevUser is the request just cancelled, and currentUser is the new head of the pending
         * list.
         */
        void onRequestUserChanged(ConferenceUser prevUser, ConferenceUser currentUser);

        void onRemoteUserConnecting(ConferenceUser user);

        void hideRemoteWindow();

        void onConferenceConnected(ConferenceUser user);

        /**
         * currentUser is the first pending request, or null when none remain.
         */
        void onConferenceUserLeft(ConferenceUser prevUser, ConferenceUser currentUser);

        void onRequestCancelled();

        void onConferenceStopped();

        void onConferenceDisabled();

        /**
         * connected is true exactly when user is non-null.
         */
        void onConferenceEnabled(boolean connected, ConferenceUser user);

        void onConferenceIdle();

        void onRemoteUserLeft();

        void onConferenceError();
    }

    private final Activity activity;
    private final String ownerId;
    private final String roomId;
    private final e_2 streamingManager;
    /**
     * Requests are kept in order of arrival. The head is the one the listener is told about when
     * another request goes away.
     */
    private final List<ConferenceUser> requests = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private ConferenceListener listener;
    /**
     * At most one of connecting and connected is non-null at a time. connect fills connecting only
     * when both are empty, onRemoteWindowAttached moves it to connected, and leave clears both.
     */
    private ConferenceUser connecting;
    private ConferenceUser connected;

    private ConferenceWindow(Activity activity, View content, int width, int height, String ownerId, String roomId,
                             e_2 streamingManager) {
        // The true argument makes the popup focusable.
        super(content, width, height, true);
        this.activity = activity;
        this.ownerId = ownerId;
        this.roomId = roomId;
        this.streamingManager = streamingManager;
        // The adapter holds only nicknames. Its rows line up with requests because showRequests
        // rebuilds it after every change to that list.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = content.findViewById(R.id.conference_user_list);
        list.setAdapter(adapter);
        // Uses the row position as an index into requests, which relies on that alignment.
        list.setOnItemClickListener((parent, view, position, id) -> connect(requests.get(position)));
        content.findViewById(R.id.conference_stop).setOnClickListener(v -> stopConference());
    }

    /** A full-width panel at the bottom in portrait, a full-height one at the right in landscape. */
    public static ConferenceWindow create(Activity activity, int width, int height, String ownerId, String roomId,
                                          e_2 streamingManager, boolean portrait) {
        View content = activity.getLayoutInflater().inflate(R.layout.pl_libpanda_conference_window, null);
        ConferenceWindow window = new ConferenceWindow(activity, content, width, height, ownerId, roomId, streamingManager);
        // The bus holds the window until release unregisters it.
        EventBus.getDefault().register(window);
        return window;
    }

    public void setListener(ConferenceListener listener) {
        this.listener = listener;
        // A new listener hears the room's current state right away.
        refresh();
    }

    /** Asks whether co-hosting is open in the room now. */
    public void refresh() {
        // Enabled leads to onConferenceEnabled with the current co-host, disabled to
        // onConferenceDisabled, and a failed request to onConferenceIdle. The listener is checked
        // when the answer arrives.
        StreamApi.getInstance().getConferenceStatus(activity, "conferenceStatus", roomId, new StreamApi.ConferenceStatusCallback() {
            @Override
            public void onSuccess(boolean enabled) {
                if (listener == null) {
                    return;
                }
                if (enabled) {
                    listener.onConferenceEnabled(connected != null, connected);
                } else {
                    listener.onConferenceDisabled();
                }
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                if (listener != null) {
                    listener.onConferenceIdle();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApply(RTCApply apply) {
        ConferenceUser user = new ConferenceUser();
        user.roomid = roomId;
        user.rid = apply.fromUserInfo.rid;
        user.nickName = apply.fromUserInfo.nickName;
        user.avatar = apply.fromUserInfo.avatar;
        user.level = apply.fromUserInfo.level;
        // Duplicates are judged by ConferenceUser.equals, so a repeated apply that compares equal
        // adds nothing.
        if (requests.contains(user)) {
            return;
        }
        // Requests keep being listed while someone is co-hosting, but the listener hears of them
        // only while no one is connected. During the connecting step it is still told.
        requests.add(user);
        showRequests();
        if (listener != null && connected == null) {
            listener.onConferenceRequest(user, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyCancel(RTCApplyCancel cancel) {
        // Only pending requests are searched. For example, with requests [A, B], a cancel from A
        // reports A to B, and then a cancel from B reports onRequestCancelled.
        ConferenceUser prev = find(cancel.fromRid);
        if (prev == null) {
            return;
        }
        requests.remove(prev);
        showRequests();
        if (listener != null && connected == null) {
            if (requests.isEmpty()) {
                listener.onRequestCancelled();
            } else {
                listener.onRequestUserChanged(prev, requests.get(0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterrupt(RTCInterrupt interrupt) {
        // The interrupt is matched against whoever holds a slot, connected first. It ends the
        // session only when the rid matches.
        ConferenceUser prev = connected != null ? connected : connecting;
        if (prev != null && prev.rid.equals(interrupt.fromRid)) {
            leave();
            if (listener != null) {
                // The listener learns who left and which pending request is next, or null.
                listener.onConferenceUserLeft(prev, requests.isEmpty() ? null : requests.get(0));
            }
        }
    }

    /**
     * Returns the first request with this rid, or null.
     */
    private ConferenceUser find(String rid) {
        for (ConferenceUser user : requests) {
            if (user.rid.equals(rid)) {
                return user;
            }
        }
        return null;
    }

    private void showRequests() {
        adapter.clear();
        for (ConferenceUser user : requests) {
            adapter.add(user.nickName);
        }
    }

    /** Takes the viewer's request and joins the RTC room the live server gives. */
    private void connect(final ConferenceUser user) {
        // One co-host at a time: a tap while connecting or connected is ignored.
        if (connected != null || connecting != null) {
            return;
        }
        // Set before the server call, so a second tap during the call is ignored.
        connecting = user;
        StreamApi.getInstance().connectConference(activity, "connectConference", roomId, user.rid, new StreamApi.ConferenceCallback() {
            @Override
            public void onSuccess(ConferenceRoom room) {
                // The user leaves the pending list and the RTC room is joined with the server's
                // values. The viewer becomes connected only when the remote picture attaches.
                requests.remove(user);
                showRequests();
                streamingManager.startConference(room.userId, room.roomName, room.roomToken);
                if (listener != null) {
                    listener.onRemoteUserConnecting(user);
                }
                dismiss();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                // Clearing the slot lets another tap try again; the request stays listed.
                connecting = null;
                ToastUtil.show(activity, errmsg);
                if (listener != null) {
                    listener.onConferenceError();
                }
            }
        });
    }

    /** The co-host's picture is there: the viewer is connected. */
    public void onRemoteWindowAttached() {
        // An attach with nothing connecting, for example after leave, is ignored.
        if (connecting == null) {
            return;
        }
        connected = connecting;
        connecting = null;
        connected.conferenced = true;
        if (listener != null) {
            listener.onConferenceConnected(connected);
        }
    }

    /** The co-host left the RTC room by itself. */
    public void onRemoteWindowDetached() {
        // A detach when no one is connected does nothing, so after stopConference the listener is
        // not told a second time.
        if (connected == null) {
            return;
        }
        leave();
        if (listener != null) {
            listener.onRemoteUserLeft();
        }
    }

    private void leave() {
        connected = null;
        connecting = null;
        streamingManager.stopConference();
    }

    /** Ends the co-hosting on the live server and in the RTC room. */
    public void stopConference() {
        // The server call has no callback. Local state is cleared whatever the server answers.
        StreamApi.getInstance().stopConference(activity, "stopConference", roomId);
        leave();
        if (listener != null) {
            // Both callbacks run even when no one was connecting or connected.
            listener.hideRemoteWindow();
            listener.onConferenceStopped();
        }
    }

    /** The broadcast stopped: a co-host is let go. */
    public void onStreamStopped(boolean restart) {
        // Does nothing when neither slot is filled.
        if (connected != null || connecting != null) {
            stopConference();
        }
    }

    public void onResume() {
        refresh();
    }

    public void onPause() {
    }

    public void release() {
        // This pairs with the register call in create.
        EventBus.getDefault().unregister(this);
    }
}
