/*
 * Horizontal row with a white 14sp label and a small arrow icon showing the chosen live category.
 * setClassification stores a category value and a display label, substituting prompt strings when
 * either is empty, and hasLiveType tells whether the label is a real choice. updateClassification
 * asks LiveInfoBiz to change the host's category, and only on success does it update the label,
 * show a toast and post a TypeChangedEvent on the default EventBus.
 */
package tv.panda.live.panda.view.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import tv.panda.live.event.TypeChangedEvent;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.panda.R;
import tv.panda.live.util.DisplayUtil;

public class SelectClassificationView extends LinearLayout {

	private TextView typeText;

	/**
	 * Text currently shown; after construction it is never empty because setClassification
	 * substitutes a prompt.
	 */
	private CharSequence liveType = "";

	private CharSequence cate = "";

	public SelectClassificationView(Context context) {
		super(context);
		init();
	}

	public SelectClassificationView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectClassificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public SelectClassificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		typeText = new TextView(getContext());
		typeText.setTextColor(Color.WHITE);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(typeText, lp);
		View mTypeArrow = new View(getContext());   // 下拉箭头
		lp = new LayoutParams(DisplayUtil.dpToPx(getContext(), 14),
				DisplayUtil.dpToPx(getContext(), 14));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = DisplayUtil.dpToPx(getContext(), 3);
		mTypeArrow.setBackgroundResource(R.drawable.pl_libres_ico_select_type);
		addView(mTypeArrow, lp);
		// Starts with no category, so the label shows the select-live-class prompt.
		setClassification("", "");
	}

	public final void setClassification(CharSequence cate, CharSequence type) {
		// An empty cate overrides any given type: setClassification("", "Game") still shows the
		// select-live-class prompt.
		if (TextUtils.isEmpty(cate)) {
			type = getContext().getString(R.string.pl_libpanda_selectliveclass);
		}
		this.cate = cate;
		// With cate set but type empty, the select-type placeholder is shown instead.
		this.liveType = TextUtils.isEmpty(type) ? getContext().getString(R.string.pl_libpanda_select_type_text) : type;
		typeText.setText(liveType);
	}

	/**
	 * Returns false when liveType is empty or still equals the select-type placeholder or the
	 * select-live-class prompt.
	 */
	public final boolean hasLiveType() {
		return !TextUtils.isEmpty(liveType) && !liveType.equals(getContext().getString(R.string.pl_libpanda_select_type_text))
				&& !liveType.toString().equals(getContext().getString(R.string.pl_libpanda_selectliveclass));
	}

	public CharSequence getLiveType() {
		return liveType;
	}

	public CharSequence getCate() {
		return cate;
	}

	public final void updateClassification(final String typeName, final String typeId) {
		// Nothing changes locally until the callback reports success; on failure the previous
		// label stays.
		LiveInfoBiz.getInstance().modifyHostInfo(getContext().getApplicationContext(), "modifyHostInfo",
				typeId, new LiveInfoBiz.ModifyHostCallback() {
					@Override
					public final void onHostModified() {
						String message = "已选择“" + typeName + "”";
						// The type id is stored as cate, so a non-empty id keeps typeName as the
						// label.
						SelectClassificationView.this.setClassification(typeId, typeName);
						Toast.makeText(SelectClassificationView.this.getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						// Other components learn of the new category through this event.
						EventBus.getDefault().post(new TypeChangedEvent(typeId, typeName));
					}

					@Override
					public final void onFailure(String code, String msg) {
						String failMessage = "设置分类为“" + typeName + "”失败！";
						// The message from the failure callback is preferred, and the local text
						// is used only when it is empty.
						Toast.makeText(SelectClassificationView.this.getContext().getApplicationContext(), !TextUtils.isEmpty(msg) ? msg : failMessage, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
