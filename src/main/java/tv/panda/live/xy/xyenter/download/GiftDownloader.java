/*
 * Downloads, verifies and unpacks gift animation archives and background images into the app
 * cache. prefetchGifts runs on the caller's thread, gathers each parcel's asset URLs with their
 * signed hashes and posts work to one background HandlerThread. Tasks run one at a time in the
 * order posted, so a call's image tasks finish before its ZipDownloadTask, and tasks from several
 * calls never overlap. Archives go to cache/xy/gifts/ and images to cache/xy/image/, and files
 * already there are checked or skipped.
 */
package tv.panda.live.xy.xyenter.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.panda.live.util.SignUtil;
import tv.panda.live.xy.xyenter.bean.ParcelInfo;
import tv.panda.xingyan.giftanimlib.util.FileUtils;
import tv.panda.xingyan.giftanimlib.util.RsaUtils;
import tv.panda.xingyan.giftanimlib.util.FileMd5;
import tv.panda.xingyan.giftanimlib.util.ZipUtils;

public class GiftDownloader {
    /**
     * Built eagerly with the class, so the first getInstance starts the background thread.
     */
    private static final GiftDownloader instance = new GiftDownloader();

    public static GiftDownloader getInstance() {
        return instance;
    }

    /**
     * Bound to the looper of the "download" thread, which is started once and never quit, so every
     * posted Runnable runs off the calling thread.
     */
    private Handler handler;

    private GiftDownloader() {
        HandlerThread downloadThread = new HandlerThread("download");
        downloadThread.start();
        handler = new Handler(downloadThread.getLooper());
    }

    public void prefetchGifts(Context context, List<ParcelInfo> parcelInfos) {
        File cacheFileDir = context.getCacheDir();
        String fileDir = cacheFileDir.getAbsolutePath() + "/xy/gifts/";
        // Keyed by URL: a URL shared by several parcels or slots is fetched once and keeps the
        // last hash put for it. Null URLs land under one null key, which downloadZip later skips.
        Map<String,String> sources = new HashMap<>();
        ParcelInfo.Icon icon;
        ParcelInfo.Icon.Android android;
        // A null or empty list still posts a ZipDownloadTask with an empty map, and that task does
        // nothing.
        if (parcelInfos != null && parcelInfos.size() > 0) {
            for (ParcelInfo parcelInfo : parcelInfos) {
                icon = parcelInfo.icon;
                if (icon == null) {
                    continue;
                }

                android = icon.android;
                if (android == null) {
                    continue;
                }
                sources.put(android.assign_gif,android.assign_gif_md5);
                sources.put(android.combo,android.combo_md5);
                sources.put(android.effect1,android.effect1_md5);
                sources.put(android.effect2,android.effect2_md5);
                sources.put(android.effect3,android.effect3_md5);
                sources.put(android.effect3_roll,android.effect3_roll_md5);
                sources.put(android.effect3_tail,android.effect3_tail_md5);
                sources.put(android.source_enter_app,android.source_enter_app_md5);
                String enter_bkimg = android.enter_bkimg;
                if (!TextUtils.isEmpty(enter_bkimg)){
                    handler.post(new ImageDownloadTask(enter_bkimg,cacheFileDir));
                }
            }
        }
        // Posted after the loop so that one task handles every archive from this call.
        handler.post(new ZipDownloadTask(sources, fileDir));
    }
    private static class ImageDownloadTask implements Runnable{
        private String imageUrl;
        private String imageDir;

        public ImageDownloadTask(String imageUrl,File cacheFileDir) {
            this.imageUrl = imageUrl;
            if(cacheFileDir != null){
                this.imageDir = cacheFileDir.getAbsolutePath() + "/xy/image/";
            }
        }

        @Override
        public void run() {
            if(!TextUtils.isEmpty(imageUrl)){
                InputStream inputStream;
                try {
                    // The local file name comes from SignUtil.sign(imageUrl), and a file already
                    // saved under that name is not fetched again.
                    String fileName = SignUtil.sign(imageUrl);
                    if (!FileUtils.exists(imageDir + fileName)) {
                        URL url = new URL(imageUrl);
                        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                        inputStream = urlConn.getInputStream();
                        FileUtils.saveStream(imageDir, fileName, inputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static  class ZipDownloadTask implements Runnable {
        private Map<String,String> sources;
        private String fileDir;

        ZipDownloadTask(Map<String,String> sources, String fileDir) {
            this.sources = sources;
            this.fileDir = fileDir;
        }

        @Override
        public void run() {
            if(sources != null && sources.size() > 0){
                Set<Map.Entry<String, String>> entries = sources.entrySet();
                for(Map.Entry<String,String> entry:entries){
                    String source = entry.getKey();
                    String md5 = entry.getValue();
                    downloadZip(source,md5);
                }
            }
        }

        /**
         * Skips the entry when the URL or hash is empty, then decrypts the hash. A cached zip is
         * reused if its hash matches and deleted otherwise; the zip is then downloaded, hashed
         * again, deleted on mismatch and unzipped beside itself. For example, ".../gift12.zip" is
         * saved as fileDir + "gift12.zip" and extracted to fileDir + "gift12".
         */
        private void downloadZip(String url,String base64Sign) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(base64Sign)) {
                return;
            }
            // Null if decryption fails; a null sign never equals a computed hash, so the zip is
            // deleted and not unzipped.
            String sign = decryptSign(base64Sign);

            String filename = fileNameOf(url);
            File zipFile = new File(fileDir + filename);
            if (zipFile.exists()) {
                String md5Hash = FileMd5.computeMd5(zipFile);
                if (md5Hash.equals(sign)) {
                    return; // 文件已下载，且未变更
                } else {
                    zipFile.delete();
                }
            }
            // The returned CDN flag is not used here; a stale zip was already deleted above, so
            // downloadFile does not skip it.
            downloadFile(url, fileDir, filename);

            // 验证zip文件md5
            try {
                // Any exception from hashing or unzipping, including one caused by a failed
                // download, reaches the catch below, which deletes the zip so a later call
                // retries.
                String md5Hash = FileMd5.computeMd5(zipFile);
                if (!md5Hash.equals(sign)) {
                    zipFile.delete();
                    return;
                }
                // 解压zip文件
                ZipUtils.unzip(fileDir + filename,fileDir + stripExtension(filename));

                File f = new File(fileDir + stripExtension(filename));
                File[] list = f.listFiles();
                // A missing or empty extraction folder deletes the zip, so the next prefetch
                // downloads and extracts it again instead of trusting the cached copy.
                if (list == null || list.length == 0) {
                    zipFile.delete();
                }
            } catch (Exception e) {
                zipFile.delete();
                e.printStackTrace();
            }
        }

        /**
         * Base64-decodes the value and decrypts it with the embedded RSA public key. The bytes are
         * read as a string in the platform charset, and the method returns null on any exception.
         */
        private String decryptSign(String base64Sign) {
            String sign = null;
            try {
                byte[] signData = Base64.decode(base64Sign, Base64.DEFAULT);
                byte[] decryptData = RsaUtils.decryptWithPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQRaIqmjYln5hR/q5ZaA1HX5xo\nR/2aU2jXynZ1Bp/QtPZAcYe/euMHO6rGSAuM08RB4cf04PnB8kc9l8k953bj5hI2\n4j8/F/q7Kd3zWrZXLmNUVaa1hvblMbv8bNwC4FlmzIhnLORR2vlYR03A2PPXLHZ6\nfyVw6TUgjzzdmd8a9QIDAQAB\n", signData);
                sign = new String(decryptData);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return sign;
        }

        /**
         * Returns the xy-cdn-flag response header, or null when the file already exists or the
         * request fails; the stream is closed in finally even when saving throws.
         */
        private String downloadFile(String urlStr, String path, String fileName) {
            InputStream inputStream = null;
            String xycdnflag = null;
            try {
                if (!FileUtils.exists(path + fileName)) {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    // 读取响应头中的 cdn 标记
                    xycdnflag = urlConn.getHeaderField("xy-cdn-flag");
                    inputStream = urlConn.getInputStream();
                    // 保存文件
                    FileUtils.saveStream(path, fileName, inputStream);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                    inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return xycdnflag;
        }

        private String fileNameOf(String url) {
            // Takes the text after the last '/', including any query string; a URL with no '/'
            // gives lastIndexOf -1, so the whole URL becomes the name.
            return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);
        }

        private String stripExtension(String name) {
            // "gift.v2.zip" becomes "gift.v2"; a name with no dot makes substring(0, -1) throw,
            // and the catch in downloadZip then deletes the zip.
            return name.substring(0, name.lastIndexOf("."));
        }
    }
}
