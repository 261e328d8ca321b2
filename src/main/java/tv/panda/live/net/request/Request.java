/*
 * Base for chainable HTTP request builders. Each one starts with its URL and empty params and
 * headers; the add methods merge into these and return the object as its concrete subclass type R,
 * so calls can be chained. The getters expose the same params and headers objects that the add
 * methods fill.
 */
package tv.panda.live.net.request;

import tv.panda.live.net.model.HttpHeaders;
import tv.panda.live.net.model.HttpParams;

public abstract class Request<R extends Request> {

    protected HttpParams params;
    protected HttpHeaders headers;
    protected String url;

    public Request(String url) {
        params = new HttpParams();
        headers = new HttpHeaders();
        this.url = url;
    }

    /**
     * 添加头信息
     *
     * @param headers 头信息
     *
     * @return 自身
     */
    public R addHeaders(HttpHeaders headers) {
        // The cast relies on R being the subclass itself, as in GetRequest extends
        // Request<GetRequest>.
        this.headers.put(headers);
        return (R) this;
    }

    public R addHeader(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /**
     * 添加参数
     *
     * @param params 参数
     *
     * @return 自身
     */
    public R addParams(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }
}
