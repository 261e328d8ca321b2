/*
 * Runs the room cover screen. On create it fetches the current cover and its audit state, and
 * CoverAnswer lays out the buttons from the answer. Select and Reelect open the photo picker;
 * onActivityResult accepts only JPEG or PNG pictures, copies the picture into the cache and opens
 * CropperDialog, whose result is previewed and kept in croppedPath. Confirm uploads croppedPath,
 * and the same CoverAnswer handles the reply, so a fetch and an upload end in the same layout.
 */
package tv.panda.live.detail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.crop.CropperDialog;
import tv.panda.live.detail.R;

/**
 * The room cover: shows the cover and its audit state; a picture is picked from the photos
 * (JPEG or PNG only), cropped, shown, and uploaded on confirm, after which its audit state shows.
 */
public class UploadCoverActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UploadCoverActivity";
    static final int REQUEST_PICK = 1;
    /**
     * Holds both MIME types and file extensions, so one list serves the resolver's type and the
     * name's extension checked in onActivityResult.
     */
    private static final List<String> TYPES = Arrays.asList("image/jpeg", "image/png", "jpg", "jpeg", "png");

    RelativeLayout mRootRl;
    SimpleDraweeView mSdvCover;
    Button mBtnSelector;
    Button mBtnReelect;
    Button mBtnConfirm;
    Button mBtnAudit;
    ImageView mIvTranslucent;
    TextView mTvAuditResult;
    /**
     * Path of the last cropped picture; null until a crop finishes, and confirm does nothing while
     * it is null.
     */
    private String croppedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libdetail_activity_upload_cover);
        ButterKnife.bind(this);
        LiveInfoBiz.getInstance().fetchCoverStatus(this, TAG, new CoverAnswer());
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnSelector || view == mBtnReelect) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
        } else if (view == mBtnConfirm && croppedPath != null) {
            // Confirm is disabled while an upload runs so a second tap can't send it twice;
            // CoverAnswer.onFailure enables it again.
            mBtnConfirm.setEnabled(false);
            LiveInfoBiz.getInstance().uploadCover(this, TAG, new File(croppedPath), new CoverAnswer());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri picked = data.getData();
        String type = getContentResolver().getType(picked);
        // Either test passing is enough. For example a last segment "IMG_7.PNG" becomes
        // "img_7.png", the text after the last dot is "png", and it is accepted; a segment with no
        // dot, such as "12345", is tested whole and is refused unless the resolver's type matched.
        String name = String.valueOf(picked.getLastPathSegment()).toLowerCase(Locale.US);
        if (!TYPES.contains(type) && !TYPES.contains(name.substring(name.lastIndexOf('.') + 1))) {
            Toast.makeText(this, R.string.pl_libdetail_cover_type_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = copyPicked(this, picked, "cover_picked");
        if (path == null) {
            return;
        }
        new CropperDialog.Builder(this)
                .setTheme(R.style.pl_libutil_translucent_no_title)
                .setImagePath(path)
                .setImageSaveName("cover")
                .setResultListener(new CropperDialog.ImageCropperResultListener() {
                    @Override
                    public void onResult(String filePath) {
                        // Previewing the crop, hiding Select and showing Reelect and Confirm lets
                        // the user either upload this picture or pick another.
                        croppedPath = filePath;
                        mSdvCover.setImageURI(Uri.fromFile(new File(filePath)));
                        mBtnSelector.setVisibility(View.GONE);
                        mBtnReelect.setVisibility(View.VISIBLE);
                        mBtnConfirm.setVisibility(View.VISIBLE);
                        mBtnConfirm.setEnabled(true);
                    }
                })
                .build().show();
    }

    /** Copies a picked picture into the cache; its path, or null when it can't be read. */
    static String copyPicked(Context context, Uri picked, String name) {
        // A given name always maps to the same cache file, so each new pick under that name
        // overwrites the last copy.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(picked);
             OutputStream out = new FileOutputStream(copy)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream;
            // try-with-resources closes both streams on every path.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return copy.getPath();
        } catch (Exception e) {
            Toast.makeText(context, R.string.pl_libimgcrop_get_image_notify_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /** Shows the cover the server has and its audit state: 0 auditing, 1 passed, 2 refused. */
    private class CoverAnswer implements LiveInfoBiz.DataCallback {
        @Override
        public void onData(JSONObject data) {
            String url = data.optString("url");
            // An answer without a "url" leaves the layout unchanged, so the screen keeps its
            // current buttons.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String status = data.optString("status");
            mSdvCover.setImageURI(Uri.parse(url));
            mBtnSelector.setVisibility(View.GONE);
            mBtnConfirm.setVisibility(View.GONE);
            mBtnReelect.setVisibility(View.VISIBLE);
            mBtnAudit.setVisibility(View.VISIBLE);
            // The translucent overlay stays over the cover unless it has passed the audit; status
            // "1" hides it.
            mIvTranslucent.setVisibility("1".equals(status) ? View.GONE : View.VISIBLE);
            if ("1".equals(status)) {
                mBtnAudit.setText(R.string.pl_libdetail_cover_passed);
                mTvAuditResult.setText("");
            } else if ("2".equals(status)) {
                mBtnAudit.setText(R.string.pl_libdetail_cover_refused);
                mTvAuditResult.setText(data.optString("reason"));
            } else {
                // Any other status, including a missing one, is shown as auditing.
                mBtnAudit.setText(R.string.pl_libdetail_cover_auditing);
                mTvAuditResult.setText("");
            }
        }

        @Override
        public void onFailure(String errno, String errmsg) {
            // Re-enables confirm so the same cropped picture can be sent again after a failed
            // upload.
            mBtnConfirm.setEnabled(true);
            Toast.makeText(UploadCoverActivity.this, getString(R.string.pl_libdetail_save_failed, errmsg), Toast.LENGTH_SHORT).show();
        }
    }
}
