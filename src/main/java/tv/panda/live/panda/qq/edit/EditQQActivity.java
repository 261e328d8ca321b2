/*
 * Edits a single field. The caller passes the field code in EXTRA_FIELD and the current text in
 * EXTRA_VALUE. A tap returns the trimmed text as EXTRA_VALUE with RESULT_OK.
 */
package tv.panda.live.panda.qq.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import tv.panda.live.panda.R;
import tv.panda.live.view.BaseActivity;

/**
 * Edits one field of a QQ group (name, number or link) and hands the text back; save is enabled
 * only while the text is not blank.
 */
public class EditQQActivity extends BaseActivity {
    public static final String EXTRA_FIELD = "field";
    public static final String EXTRA_VALUE = "value";
    public static final int FIELD_NAME = 1;
    public static final int FIELD_NUMBER = 2;
    public static final int FIELD_LINK = 3;

    EditText mEditText;
    Button btnQqGroupEdSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libpanda_activity_qq_group_edit);
        ButterKnife.bind(this);
        // A missing field code counts as the name. Only the number field switches the input to
        // digits.
        if (getIntent().getIntExtra(EXTRA_FIELD, FIELD_NAME) == FIELD_NUMBER) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mEditText.setText(getIntent().getStringExtra(EXTRA_VALUE));
    }

    public void beforeTextChanged(CharSequence text) {
    }

    public void afterTextChanged(Editable text) {
        // Text of only whitespace counts as empty; for example, "  " disables the button.
        btnQqGroupEdSave.setEnabled(text.toString().trim().length() > 0);
    }

    public void onClick(View v) {
        // Trimming matches the blank check, so " 123 " comes back as "123".
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_VALUE, mEditText.getText().toString().trim()));
        finish();
    }
}
