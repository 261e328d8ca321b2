package tv.panda.live.xy.xueba;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.panda.live.image.ImageLoader;
import tv.panda.live.util.DisplayUtil;
import tv.panda.live.xy.R;
import tv.panda.live.xy.prepare.XbPrepareDialog;

/**
 * Announces a super quiz of the room: its logo, and a start that leads to the quiz's countdown
 * (XbPrepareDialog), which opens the question.
 */
public class QuizRuleDialog extends Dialog {
    /** The room's screen: the quiz dialogs show their content only on an Activity. */
    private final Context context;
    private final String qid;
    private final String logo;

    public QuizRuleDialog(Context context, String qid, String logo) {
        super(context, R.style.pl_libutil_translucent_no_title);
        this.context = context;
        this.qid = qid;
        this.logo = logo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libxy_xy_quiz_rule_dialog);
        setCanceledOnTouchOutside(false);
        SimpleDraweeView logoView = (SimpleDraweeView) findViewById(R.id.iv_xy_quiz_rule_logo);
        ImageLoader.getInstance().displayImage(logoView, DisplayUtil.dpToPx(getContext(), 143.3f),
                DisplayUtil.dpToPx(getContext(), 134.7f), logo);
        findViewById(R.id.btn_xy_quiz_rule_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_xy_quiz_rule_start).setOnClickListener(v -> {
            dismiss();
            new XbPrepareDialog(context, qid, logo).show();
        });
    }
}
