/*
 * A numeric EditText capped at LENGTH characters; a text watcher calls the listener whenever the
 * text reaches exactly that length.
 */
package tv.panda.live.res.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Input of a fixed-length numeric code; tells its listener once the last digit is typed.
 */
public class InputBoxView extends AppCompatEditText {
    /**
     * Used both as the input cap and as the length that counts as finished.
     */
    public static final int LENGTH = 6;

    public interface OnInputFinishListener {
        void onInputFinish(String code);
    }

    private OnInputFinishListener listener;

    public InputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts typed or pasted input to six characters, so the finish check can never
        // see a longer text.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each change that leaves six characters: deleting one digit and typing
                // another calls the listener again with the new code. A listener set after the
                // text is full isn't called until the text changes.
                if (s.length() == LENGTH && listener != null) {
                    listener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.listener = listener;
    }
}
