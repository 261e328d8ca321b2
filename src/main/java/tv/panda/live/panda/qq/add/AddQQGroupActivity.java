/*
 * A form for a fan group's name, number and link. When opened with a QQGroupBean under
 * EXTRA_GROUP, it fills the fields and remembers the old number. Each row opens EditQQActivity
 * with the field's text and field code, and onActivityResult writes the returned text into the
 * matching view. save builds a new bean from the views and sends it together with the old number,
 * finishing on success.
 */
package tv.panda.live.panda.qq.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import butterknife.ButterKnife;
import tv.panda.live.biz.bean.qq.QQGroupBean;
import tv.panda.live.biz.qq.QQGroupApi;
import tv.panda.live.panda.R;
import tv.panda.live.panda.qq.edit.EditQQActivity;
import tv.panda.live.panda.qq.tip.QQTipActivity;
import tv.panda.live.util.ToastUtil;
import tv.panda.live.view.BaseActivity;

/**
 * Adds a QQ fan group, or changes the one it is opened with: each row opens the field's editor,
 * the tip shows where a group's number and link are found, and save sends the group.
 */
public class AddQQGroupActivity extends BaseActivity {
    public static final String EXTRA_GROUP = "qq_group";

    TextView tvQQName;
    TextView tvQQNumber;
    TextView tvQQLink;
    RelativeLayout rlEdQqGName;
    RelativeLayout rlEdQqGNumber;
    RelativeLayout rlEdQqGLink;
    TextView tvEdQqGAddTip;
    Button btnQqAddSave;
    SimpleDraweeView mIvQQRight;

    /** The number of the group being changed; null while adding. */
    private String oldNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_qq_group_add);
        ButterKnife.bind(this);
        QQGroupBean group = (QQGroupBean) getIntent().getSerializableExtra(EXTRA_GROUP);
        // Without a group, the fields start empty and oldNumber stays null.
        if (group != null) {
            oldNumber = group.number;
            tvQQName.setText(group.name);
            tvQQNumber.setText(group.number);
            tvQQLink.setText(group.link);
        }
    }

    /**
     * Taps are matched by view identity against the three rows, the tip and the save button; any
     * other view does nothing.
     */
    public void onClick(View v) {
        if (v == rlEdQqGName) {
            edit(EditQQActivity.FIELD_NAME, tvQQName);
        } else if (v == rlEdQqGNumber) {
            edit(EditQQActivity.FIELD_NUMBER, tvQQNumber);
        } else if (v == rlEdQqGLink) {
            edit(EditQQActivity.FIELD_LINK, tvQQLink);
        } else if (v == tvEdQqGAddTip) {
            startActivity(new Intent(this, QQTipActivity.class));
        } else if (v == btnQqAddSave) {
            save();
        }
    }

    /**
     * The field code also serves as the request code, so onActivityResult knows which view the
     * answer belongs to. For example, a tap on the number row starts the editor with request code
     * 2.
     */
    private void edit(int field, TextView value) {
        startActivityForResult(new Intent(this, EditQQActivity.class).putExtra(EditQQActivity.EXTRA_FIELD, field)
                .putExtra(EditQQActivity.EXTRA_VALUE, value.getText().toString()), field);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or one with no data, leaves the view unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String value = data.getStringExtra(EditQQActivity.EXTRA_VALUE);
        if (requestCode == EditQQActivity.FIELD_NAME) {
            tvQQName.setText(value);
        } else if (requestCode == EditQQActivity.FIELD_NUMBER) {
            tvQQNumber.setText(value);
        } else if (requestCode == EditQQActivity.FIELD_LINK) {
            tvQQLink.setText(value);
        }
    }

    private void save() {
        QQGroupBean group = new QQGroupBean();
        group.name = tvQQName.getText().toString();
        group.number = tvQQNumber.getText().toString();
        group.link = tvQQLink.getText().toString();
        // The name and number are required; the link may be empty.
        if (TextUtils.isEmpty(group.name) || TextUtils.isEmpty(group.number)) {
            ToastUtil.show(this, getString(R.string.qq_group_incomplete));
            return;
        }
        // The button is disabled while the request runs, so a second tap cannot send the group
        // again. It is re-enabled only on failure, since success finishes the screen.
        btnQqAddSave.setEnabled(false);
        QQGroupApi.getInstance().save(this, oldNumber, group, new QQGroupApi.DoneCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                btnQqAddSave.setEnabled(true);
                ToastUtil.show(AddQQGroupActivity.this, errmsg);
            }
        });
    }
}
