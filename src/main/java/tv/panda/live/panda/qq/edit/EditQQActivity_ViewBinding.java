/*
 * Connects the text field and the save button of the QQ edit layout to EditQQActivity. Edits to
 * the text are forwarded to two of the activity's methods, and save clicks go to its onClick. The
 * watcher and both views are kept in fields of this binding.
 */
package tv.panda.live.panda.qq.edit;

import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.panda.live.panda.R;

public class EditQQActivity_ViewBinding implements Unbinder {
    private EditQQActivity target;
    private View editTextView;
    /**
     * Kept as a field so that the exact watcher instance that was added to the text field stays
     * reachable.
     */
    private TextWatcher textWatcher;
    private View saveButtonView;

    @UiThread
    public EditQQActivity_ViewBinding(EditQQActivity target, View source) {
        this.target = target;
        // The description string names the field and both callback methods, so a failed lookup
        // reports everything that depends on this id.
        View view = Utils.findRequiredView(source, R.id.ed_qq_group_text, "field 'mEditText', method 'beforeTextChanged', and method 'afterTextChanged'");
        target.mEditText = Utils.castView(view, R.id.ed_qq_group_text, "field 'mEditText'", EditText.class);
        editTextView = view;
        // Only the before and after callbacks reach the activity, and each one receives just the
        // text. The start, count and length arguments are dropped, and onTextChanged does nothing.
        textWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                target.beforeTextChanged(s);
            }

            @Override
            public final void afterTextChanged(Editable s) {
                target.afterTextChanged(s);
            }
        };
        ((TextView) editTextView).addTextChangedListener(textWatcher);
        View view1 = Utils.findRequiredView(source, R.id.btn_qq_group_ed_save, "field 'btnQqGroupEdSave'");
        target.btnQqGroupEdSave = Utils.castView(view1, R.id.btn_qq_group_ed_save, "field 'btnQqGroupEdSave'", Button.class);
        saveButtonView = view1;
        // Debounced, so a quick double tap on save reaches onClick once.
        saveButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
