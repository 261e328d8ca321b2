package tv.panda.live.panda.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import tv.panda.live.panda.R;

/**
 * A viewer's card from the chat list, with what the anchor may do to them. result tells the choice
 * once the dialog is dismissed: 3 make room manager, 4 take the manager role away, 0 ban from
 * chat, 1 lift the ban, -1 nothing.
 */
public class RoomManagerDialog extends Dialog {
    public int result = -1;
    private final String userId;
    private final String userInfo;
    private String userName = "";

    public RoomManagerDialog(Context context, String userId, String userInfo) {
        super(context);
        this.userId = userId;
        this.userInfo = userInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_dialog_room_manager);
        ((TextView) findViewById(R.id.tv_room_manager_name)).setText(userName);
        ((TextView) findViewById(R.id.tv_room_manager_info)).setText(userInfo);
        choice(R.id.btn_room_manager_set, 3);
        choice(R.id.btn_room_manager_remove, 4);
        choice(R.id.btn_room_manager_forbid, 0);
        choice(R.id.btn_room_manager_unforbid, 1);
    }

    private void choice(int id, final int value) {
        findViewById(id).setOnClickListener(v -> {
            result = value;
            dismiss();
        });
    }
}
