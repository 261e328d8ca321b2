/*
 * Connects CropperDialog's annotated fields to views in its inflated layout and routes the back
 * and OK buttons to the dialog's onClick. The constructor looks up each view by id, failing if one
 * is missing, and keeps the two clickable views so unbind can remove their listeners. unbind
 * clears the target's fields and the listeners and may run only once.
 */
package tv.panda.live.crop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.edmodo.cropper.CropImageView;

/**
 * CropperDialog_ViewBinding
 *@action  Cropper 的ui 布局
 */

public class CropperDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, so a null value marks bindings that were already released.
     */
    private CropperDialog target;
    /**
     * Kept only so unbind can detach the listener set in the constructor.
     */
    private View okView;
    private View backView;

    @UiThread
    public CropperDialog_ViewBinding(final CropperDialog target, View source) {
        this.target = target;

        View view;
        //  图片 裁剪
        target.mCropPhoto = Utils.findRequiredViewAsType(source, R.id.crop_image_album_photo, "field 'mCropPhoto'", CropImageView.class);
        // 进度条
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar_crop, "field 'mProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.ibt_crop_back, "field 'mIbtBack'");
        // 返回按钮
        target.mIbtBack = Utils.castView(view, R.id.ibt_crop_back, "field 'mIbtBack'", ImageButton.class);
        backView = view;
        // DebouncingOnClickListener filters rapid repeat clicks; p0 is the clicked view, which
        // onClick compares against mIbtBack.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_crop_ok, "field 'mTvOk'");
        // "确定"按钮，现需要提取裁剪区域
        target.mTvOk = Utils.castView(view, R.id.tv_crop_ok, "field 'mTvOk'", TextView.class);
        okView = view;
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // 状态栏
        target.mViewStatusBar = Utils.findRequiredView(source, R.id.fl_crop_status_bar_dummy, "field 'mViewStatusBar'");
    }

    @CallSuper
    @Override
    public void unbind() {
        CropperDialog target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCropPhoto = null;
        target.mProgressBar = null;
        target.mIbtBack = null;
        target.mTvOk = null;
        target.mViewStatusBar = null;

        // Removing the listeners drops their references to the dialog, which each anonymous
        // listener holds through target.
        backView.setOnClickListener(null);
        backView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
