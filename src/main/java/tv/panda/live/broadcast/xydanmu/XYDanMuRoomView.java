/*
 * Keeps a running list of room messages and shows it in a vertical MRecyclerView through
 * RoomAdapter. It opens a user-info dialog when another user's row is tapped. initView inflates
 * the layout, finds the list, builds the adapter and registers this view as its listener. Each
 * setData call runs on the UI thread via post: it appends to items, hands the whole list to the
 * adapter and then scrolls smoothly toward the end. The xid from setXid is passed into every
 * dialog.
 */
package tv.panda.live.broadcast.xydanmu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pandatv.streamsdk.widget.StreamView;

import java.util.ArrayList;

import tv.panda.live.broadcast.R;
import tv.panda.live.broadcast.UserSession;
import tv.panda.live.broadcast.danmu.model.RoomMessage;
import tv.panda.live.broadcast.view.UserInfoDialog;
import tv.panda.live.broadcast.view.xy.MRecyclerView;
import tv.panda.logger.Logger;

public class XYDanMuRoomView extends RelativeLayout implements RoomAdapter.RoomListener {
    private static final String TAG = XYDanMuRoomView.class.getSimpleName();
    private Context context;
    private MRecyclerView recyclerView;
    private RoomAdapter adapter;
    private String xid;
    /**
     * Holds every message passed to setData since construction. It only grows, and the adapter
     * receives this same list on each call.
     */
    private ArrayList<RoomMessage> items = new ArrayList<>();

    public XYDanMuRoomView(Context context) {
        super(context);
        initView(context);
    }

    public XYDanMuRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XYDanMuRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XYDanMuRoomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Only switches GONE to VISIBLE and leaves INVISIBLE as it is. This view has no matching hide
     * method.
     */
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == View.GONE) {
                    setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public void setStreamView(StreamView streamView) {
        recyclerView.setStreamView(streamView);
    }

    /**
     * In the layout editor this returns early, so recyclerView and adapter remain null. bindViews
     * must run first, because setupRecyclerView configures the recyclerView it finds, and
     * registerListener needs the adapter that setupRecyclerView creates.
     */
    private void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(XYDanMuRoomView.this.context).inflate(R.layout.xy_dan_mu_room_view, this, true);
        bindViews(this);
        setupRecyclerView();
        registerListener();
    }

    private void bindViews(View view) {
        recyclerView = (MRecyclerView) view.findViewById(R.id.xy_dan_mu_room_view_recycler_view);
        recyclerView.setAdapter(adapter);
    }

    private void registerListener() {
        adapter.setListener(this);
    }

    private void setupRecyclerView() {
        adapter = new RoomAdapter(context.getApplicationContext());
        // Auto-measure is left at the layout manager's default here, unlike in the gift and
        // message views.
        LinearLayoutManager linearLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends to items, then resets the adapter's data to the full list, so after the third call
     * the adapter holds three messages. smoothScrollToPosition animates the move instead of
     * jumping as the other views do. message must be non-null for the log call.
     */
    public void setData(final RoomMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, message.toString());
                items.add(message);
                adapter.setData(items);
                recyclerView.smoothScrollToPosition(adapter.getData().size());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, RoomMessage msg) {
        // A tap on the current user's own message does nothing. msg.sender and its id must be
        // non-null for this comparison.
        if (!msg.sender.id.equals(UserSession.getInstance().getUser().id)) {
            UserInfoDialog dialog = new UserInfoDialog(context, msg.sender.id, xid);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            // Shown only when context is an Activity that is not finishing; otherwise the dialog
            // is built but not shown.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

}
