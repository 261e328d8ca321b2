/*
 * Downloads a gift's animation zip packages on a background thread into the app cache under
 * xy/gifts, then checks and unpacks them. For each asset in the gift's Android icon data,
 * downloadAndVerify gets the expected MD5 from decryptSign. It keeps an existing zip only if its
 * hash matches. Otherwise it fetches the zip through downloadFile and openUrlStream, checks it
 * again and unzips it into a folder named after the file without its extension. A zip that fails
 * the check, fails to unpack or unpacks to nothing is deleted, so a later run downloads it again.
 */
package tv.panda.xingyan.giftanimlib.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.panda.xingyan.giftanimlib.model.GiftInfo;
import tv.panda.xingyan.giftanimlib.util.FileMd5;
import tv.panda.xingyan.giftanimlib.util.FileUtils;
import tv.panda.xingyan.giftanimlib.util.Logger;
import tv.panda.xingyan.giftanimlib.util.RsaUtils;
import tv.panda.xingyan.giftanimlib.util.ZipUtils;

public class GiftDownloadTask extends AsyncTask<String, Integer, Void> {

    /**
     * Ends with a slash because file names are appended to it directly.
     */
    private String basePath;

    private GiftInfo giftInfo;

    /**
     * The Context is used only here to resolve the cache path and is not kept.
     */
    public GiftDownloadTask(Context context, GiftInfo giftInfo) {
        File cacheFileDir = context.getCacheDir();
        basePath = cacheFileDir.getAbsolutePath() + "/xy/gifts/";
        this.giftInfo = giftInfo;
    }

    @Override
    protected Void doInBackground(String... params) {
        // A missing level anywhere in the gift data makes the task do nothing; the params passed
        // to execute are ignored.
        if(giftInfo != null) {
            GiftInfo.IconBean iconBean = giftInfo.getIcon();
            if (iconBean != null) {
                GiftInfo.IconBean.AndroidBean des = iconBean.getAndroid();
                if (des != null) {
                    // The assets are handled one after another on this thread; an asset with an
                    // empty URL or signature is skipped without affecting the others.
                    downloadAndVerify(des.getAssign_gif(), des.getAssign_gif_md5());
                    downloadAndVerify(des.getCombo(), des.getCombo_md5());
                    downloadAndVerify(des.getEffect1(), des.getEffect1_md5());
                    downloadAndVerify(des.getEffect2(), des.getEffect2_md5());
                    downloadAndVerify(des.getEffect3(), des.getEffect3_md5());
                    downloadAndVerify(des.getEffect3_roll(), des.getEffect3_roll_md5());
                    downloadAndVerify(des.getEffect3_tail(), des.getEffect3_tail_md5());
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
    }

    /**
     * For a URL ending in res/gift.zip, the zip is saved as basePath/gift.zip and its contents go
     * to basePath/gift.
     */
    private void downloadAndVerify(String sourceUrl, String sign) {
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(sign)) {
            return;
        }
        // decryptSign returns null on any decoding error; equals(null) is then false, so both a
        // cached zip and a fresh download get deleted.
        sign = decryptSign(sign);
        String fileName = fileNameFromUrl(sourceUrl);
        File zipFile = new File(basePath + fileName);
        // A matching cached zip returns here, so the unzip step is skipped on this path.
        if (zipFile.exists()) {
            String md5 = FileMd5.computeMd5(zipFile);
            if (md5.equals(sign)) {
                return;
            } else {
                boolean delete = zipFile.delete();
                Logger.log("DownloadFileTask", "zipFile : " + zipFile.getAbsolutePath());
                Logger.log("DownloadFileTask", "delete : " + delete);
            }
        }
        Logger.log("DownloadFileTask", "start downloadFile : " + sourceUrl);
        // The return code is not read; success is judged only by the MD5 check below, which gets
        // an empty string if the file is missing.
        downloadFile(sourceUrl, basePath, fileName);
        Logger.log("DownloadFileTask", "end downloadFile : " + sourceUrl);
        try {
            String md5 = FileMd5.computeMd5(zipFile);
            if (!md5.equals(sign)) {
                boolean delete = zipFile.delete();
                Logger.log("DownloadFileTask", "zipFile : " + zipFile.getAbsolutePath());
                Logger.log("DownloadFileTask", "delete : " + delete);
            } else {
                ZipUtils.unzip(basePath + fileName, basePath + stripExtension(fileName));
                File file = new File(basePath + stripExtension(fileName));
                File[] files = file.listFiles();
                // listFiles gives null when the folder is missing or unreadable; that and an empty
                // folder both count as a failed unpack.
                if (files == null || files.length == 0) {
                    boolean delete = zipFile.delete();
                    Logger.log("DownloadFileTask", "zipFile : " + zipFile.getAbsolutePath());
                    Logger.log("DownloadFileTask", "delete : " + delete);
                }
            }
        } catch (Exception e) {
            boolean delete = zipFile.delete();
            Logger.log("DownloadFileTask", "zipFile : " + zipFile.getAbsolutePath());
            Logger.log("DownloadFileTask", "delete : " + delete);
            e.printStackTrace();
        }
    }

    /**
     * Key text handed to RsaUtils.decryptWithPublicKey, which Base64-decodes it before use.
     */
    private static String PUB = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQRaIqmjYln5hR/q5ZaA1HX5xo\nR/2aU2jXynZ1Bp/QtPZAcYe/euMHO6rGSAuM08RB4cf04PnB8kc9l8k953bj5hI2\n4j8/F/q7Kd3zWrZXLmNUVaa1hvblMbv8bNwC4FlmzIhnLORR2vlYR03A2PPXLHZ6\nfyVw6TUgjzzdmd8a9QIDAQAB\n";

    /**
     * Base64-decodes the signature, decrypts it with the public key and builds a String with the
     * platform default charset; any failure is printed and yields null.
     */
    private String decryptSign(String sign) {
        String result = null;
        try {
            byte[] encryptedData = Base64.decode(sign, Base64.DEFAULT);
            byte[] deDate = RsaUtils.decryptWithPublicKey(PUB, encryptedData);
            result = new String(deDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * An exception anywhere leaves the result at -1; the stream is closed in finally even on the
     * early returns.
     */
    private int downloadFile(String sourceUrl, String targetPath, String fileName) {
        // 1：已存在 0：下载成功 -1：下载失败
        int result = -1;
        InputStream inputStream = null;
        try {
            // 已经存在的情况
            if (FileUtils.exists(targetPath + fileName)) {
                result = 1;
                return result;
            }

            // 下载的文件保存到本地
            inputStream = openUrlStream(sourceUrl);
            File file = FileUtils.saveStream(targetPath, fileName, inputStream);
            if (file == null) {
                result = -1;
                return result;
            }
            result = 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private InputStream openUrlStream(String url) throws IOException {
        URL mUrl = new URL(url);
        HttpURLConnection urlConn = (HttpURLConnection) mUrl
                .openConnection();
        // Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException that
        // downloadFile catches.
        urlConn.setConnectTimeout(15000);
        urlConn.setReadTimeout(30000);

        // A 4xx or 5xx status makes getInputStream throw, so an error body is not saved as the
        // zip.
        InputStream inputStream = urlConn.getInputStream();
        return inputStream;
    }

    private String fileNameFromUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        // Takes the text after the last slash, e.g. a/b/gift.zip gives gift.zip; with no slash
        // lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String stripExtension(String str) {
        // Cuts at the last dot, so gift.v2.zip becomes gift.v2.
        return str.substring(0, str.lastIndexOf("."));
    }
}
