package tv.panda.live.net.request;

import java.io.File;

public abstract class BaseRequest<R extends BaseRequest> extends Request<R> {

    protected boolean cancelled = false;

    public BaseRequest(String url) {
        super(url);
    }

    /**
     * 添加要上传的文件
     *
     * @param key 参数key
     * @param file file文件
     *
     * @return 自身
     */
    public R addFile(String key, File file) {
        // Files go into the same params map as ordinary parameters. The unchecked cast returns the
        // concrete subtype for chaining.
        params.put(key, file);
        return (R) this;
    }
}
