/*
 * Handles intents that write one encoded record to a cache file and may then upload the whole
 * file. onHandleIntent encodes the service_data map with ParamEncoder and writes it through
 * FileUtils.saveData, whose return value becomes the size used by the upload checks. Depending on
 * the action it calls uploadFile, which reads the file as one string and passes it to postData.
 * postData posts that string over the shared StatisticsManager connection and deletes the file
 * only when the JSON reply carries errno 0, so a failed upload leaves the records for the next
 * attempt. IntentService handles the intents one at a time on its worker thread.
 */
package tv.panda.rbi.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.panda.statistic.device.StatisticsManager;
import tv.panda.rbi.file.FileUtils;
import tv.panda.rbi.param.ParamEncoder;

/**
 * 文件数据写入缓存之后处理
 */
public class FileDataService extends IntentService {

    public FileDataService() {
        super("FileDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String url = intent.getStringExtra("service_url");
            String fileDataPath = intent.getStringExtra("filedata_service_data_path");
            if (!TextUtils.isEmpty(fileDataPath)) {
                // -1 means no limit was supplied; the max-size action then falls back to the fixed
                // 102400-byte threshold below.
                long maxSize = intent.getLongExtra("filedata_service_data_size", -1L);
                @SuppressWarnings("unchecked")
                HashMap<String, String> mData = (HashMap<String, String>) intent.getSerializableExtra("service_data");
                // Current size on disk; it is kept when the write below is skipped, so the upload
                // checks still see the real file size.
                long size = FileUtils.getFileSize(fileDataPath);
                // 读取文件中所有行
                List<String> lines = FileUtils.readLines(fileDataPath);
                int mInt = 0;
                // 文件为空或最后一行不为空时追加数据
                if (lines == null || lines.isEmpty() || lines.size() <= mInt) {
                    // A file that is missing, unreadable or has no lines gets the record written
                    // at once.
                    size = FileUtils.saveData(fileDataPath, ParamEncoder.encode(mData));
                } else {
                    String app = lines.get(lines.size() - 1);
                    // When the last line is empty the record is not written, and size stays at the
                    // value read above.
                    if (!TextUtils.isEmpty(app)) {
                        size = FileUtils.saveData(fileDataPath, ParamEncoder.encode(mData));
                    }
                }
                // 立即上传
                if (TextUtils.equals(action, "action_upload_data_save")) {
                    uploadFile(url, fileDataPath);
                }
                // 达到最大上传值
                if (TextUtils.equals(action, "action_upload_data_save_max_size") && maxSize != -1L && size >= maxSize) {
                    // Example: with maxSize 51200 and size 60000 the upload happens here. The
                    // else-if also runs when maxSize is -1 or not yet reached, so with maxSize
                    // 204800 and size 150000 the file still uploads once it passes 102400 bytes.
                    uploadFile(url, fileDataPath);
                } else if (TextUtils.equals(action, "action_upload_data_save_max_size") && size >= 102400L) {
                    //最小文件上传大小100K
                    uploadFile(url, fileDataPath);
                }

            }
        }
    }

    /**
     * Does nothing when url is null or the file read returns null, so the records stay on disk.
     */
    private void uploadFile(String url, String fileDataPath) {
        if (url != null) {
            String postData = FileUtils.readFile(fileDataPath);
            if (postData != null) {
                postData(url, fileDataPath, postData);
            }
        }
    }

    private void postData(String url, String fileDataPath, String postData) {
        StringBuffer out = new StringBuffer();
        // post writes the response body into out; a body that is not JSON leaves jo null and the
        // file untouched.
        StatisticsManager.getInstance().getConnection().post(url, postData, out);
        JSONObject jo = null;
        try {
            jo = new JSONObject(out.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only errno 0 counts as accepted; a missing errno or any other value keeps the file for a
        // later upload.
        if (jo != null && jo.has("errno") && jo.optInt("errno") == 0) {
            // 删除文件中所有行数
            FileUtils.deleteFile(fileDataPath);
        }
    }
}
