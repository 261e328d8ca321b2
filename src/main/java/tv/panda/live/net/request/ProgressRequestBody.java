/*
 * RequestBody decorator that reports upload progress. Content type and length come from the
 * wrapped body, and writeTo streams the wrapped body through a counting sink. That sink reports
 * bytes written, total bytes and speed to the UploadProgressListener at most every 100 ms, plus
 * once when the total is reached. setListener has to run before the body is written for any report
 * to arrive, and closeSink closes the most recent wrapped sink.
 */
package tv.panda.live.net.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import tv.panda.live.dlog.DLogger;

public class ProgressRequestBody extends RequestBody {

    private final String TAG = "ProgressRequestBody";

    /**
     * 实际代理
     */
    protected RequestBody delegate;

    /**
     * 上传进度回调接口
     */
    protected UploadProgressListener listener;

    /**
     * 实际发送的代理
     */
    protected BufferedSink sink;

    public ProgressRequestBody(RequestBody requestBody) {
        this.delegate = requestBody;
    }

    public void setListener(UploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // -1 is OkHttp's value for an unknown length, and it is also what is returned when the
        // delegate throws.
        long len = -1;
        try {
            len = delegate.contentLength();
        } catch (IOException e) {
            DLogger.logException(e);
        }
        return len;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new counting wrapper is created around each sink passed in.
        this.sink = Okio.buffer(wrapSink(sink));

        delegate.writeTo(this.sink);

        // Without this flush, bytes still held in the wrapping buffer would not reach the network
        // sink, and the last progress reports would not fire.
        this.sink.flush();
    }

    /**
     * 关闭stream
     */
    public void closeSink() {
        if (sink != null) {
            try {
                sink.close();
            } catch (IOException e) {
                DLogger.log(TAG, e);
            }
        }
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            /**
             * 现在已写入字节数
             */
            private long bytesWritten = 0;

            /**
             * 总字节数大小
             */
            private long totalBytes = 0;

            /**
             * 之前发送的时间和字节数
             */
            private long lastTime, lastBytes;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is re-queried while it is unknown (-1) or zero, so an unknown length
                // is looked up again on every write.
                if (totalBytes <= 0) {
                    totalBytes = ProgressRequestBody.this.contentLength();
                }
                bytesWritten += byteCount;
                long curTime = System.currentTimeMillis();
                // lastTime starts at 0, so the first write always reports; later writes report
                // only after 100 ms have passed or on the final chunk. Example: 8192 bytes over
                // 200 ms gives 8192 * 1000 / 200 = 40960 bytes per second.
                if (curTime - lastTime >= 100 || bytesWritten == totalBytes) {
                    // Elapsed time is kept in milliseconds, with a minimum of 1, and the speed is
                    // scaled to bytes per second.
                    long diffTime = curTime - lastTime;
                    if (diffTime == 0) {
                        diffTime += 1;
                    }

                    long diffBytes = bytesWritten - lastBytes;
                    long networkSpeed = diffBytes * 1000 / diffTime;
                    if (listener != null) {
                        listener.onProgress(bytesWritten, totalBytes, networkSpeed);
                    }
                    // The time is read again after the listener runs, so time spent in the
                    // callback is not counted in the next speed.
                    lastTime = System.currentTimeMillis();
                    lastBytes = bytesWritten;
                }
            }
        };
    }

    /**
     * 文件上传回调监听
     */
    public interface UploadProgressListener {

        /**
         * 当前上传进度
         *
         * @param currentBytes 目前已上传的字节数
         * @param totalBytes 全部字节数
         * @param networkSpeed 当前网络速度
         */
        void onProgress(long currentBytes, long totalBytes, long networkSpeed);
    }

}
