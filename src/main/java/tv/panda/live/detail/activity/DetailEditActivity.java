/*
 * Runs the edit-profile screen: DetailEditView shows the profile and calls back the
 * EditContract.Presenter methods. The room name tap opens the rename screen for a result, then
 * reads the new name back from DetailConstants. An avatar comes either from the camera, saved as a
 * JPEG through ImageSaver, or from the photo picker, copied into the cache by
 * UploadCoverActivity.copyPicked; both then go through CropperDialog and uploadAvatar, which
 * stores the returned URL in DetailConstants for DetailActivity to show on return.
 */
package tv.panda.live.detail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;

import tv.panda.live.biz.liveinfo.LiveInfoBiz;
import tv.panda.live.crop.CropperDialog;
import tv.panda.live.crop.ImageSaver;
import tv.panda.live.detail.R;
import tv.panda.live.detail.activity.mvp.EditContract;
import tv.panda.live.detail.activity.mvp.view.DetailEditView;
import tv.panda.live.detail.data.DetailConstants;

/**
 * Edit profile: shows the profile kept in DetailConstants; the avatar is taken with the camera or
 * picked from the photos, cropped and uploaded, and the room name is changed on its own screen.
 */
public class DetailEditActivity extends AppCompatActivity implements EditContract.Presenter {
    private static final String TAG = "DetailEditActivity";
    /**
     * Request codes that tell onActivityResult which screen answered; each must differ from the
     * others.
     */
    static final int REQUEST_RENAME = 1;
    static final int REQUEST_CAMERA = 2;
    static final int REQUEST_PHOTOS = 3;
    private DetailEditView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_libdetail_activity_edit);
        editView = new DetailEditView(this);
        editView.setPresenter(this);
        editView.showInitialInfo();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The view gets each touch first; when it reports the touch as handled, the normal
        // dispatch to the activity's views is skipped.
        return editView.handleOutsideTouch(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public void onRoomNameClick() {
        startActivityForResult(new Intent(this, AnchorDetailRenameRoomActivity.class), REQUEST_RENAME);
    }

    @Override
    public void onCameraClick() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onPhoneClick() {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PHOTOS);
    }

    // The nickname stays locked (setNicknameEditable is never given mode 1), and the program has
    // no address screen.
    @Override
    public void onNicknameClick() {
    }

    @Override
    public void onAddressClick() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, picker or rename screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_RENAME) {
            editView.setRoomName(DetailConstants.roomName);
        } else if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null) {
            // The camera intent is given no output file, so it returns a small thumbnail Bitmap in
            // the "data" extra; it is written to the cache as avatar_camera.jpg, and an empty path
            // means there was no bitmap or saving failed.
            String path = ImageSaver.saveBitmap(this, (Bitmap) data.getExtras().get("data"), "avatar_camera");
            if (!path.isEmpty()) {
                crop(path);
            }
        } else if (requestCode == REQUEST_PHOTOS && data != null && data.getData() != null) {
            // copyPicked already shows a toast when the picture can't be read, so a null path just
            // stops here.
            String path = UploadCoverActivity.copyPicked(this, data.getData(), "avatar_picked");
            if (path != null) {
                crop(path);
            }
        }
    }

    private void crop(String path) {
        // The cropper is told to save under "avatar"; the path its listener receives is the file
        // that gets uploaded.
        new CropperDialog.Builder(this)
                .setTheme(R.style.pl_libutil_translucent_no_title)
                .setImagePath(path)
                .setImageSaveName("avatar")
                .setResultListener(new CropperDialog.ImageCropperResultListener() {
                    @Override
                    public void onResult(String filePath) {
                        upload(filePath);
                    }
                })
                .build().show();
    }

    private void upload(String path) {
        LiveInfoBiz.getInstance().uploadAvatar(this, TAG, new File(path), new LiveInfoBiz.DataCallback() {
            @Override
            public void onData(JSONObject data) {
                // Storing the URL in DetailConstants lets DetailActivity show the new avatar when
                // it is restarted.
                DetailConstants.avatarUrl = data.optString("avatar");
                editView.setAvatar(DetailConstants.avatarUrl);
                Toast.makeText(DetailEditActivity.this, R.string.pl_libdetail_saved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errno, String errmsg) {
                Toast.makeText(DetailEditActivity.this, getString(R.string.pl_libdetail_save_failed, errmsg), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
