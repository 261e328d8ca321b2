/*
 * Funnels the app's HTTP traffic through one lazily built OkHttp client and a Retrofit service
 * layered on it, adding shared query parameters, cookies and call tracking. The GET and POST
 * helpers turn caller maps into a NetService call and register it with the CallTracker under a tag
 * and sequence number. They then run it either blocking or enqueued, and unregister it when it
 * finishes, so cancel(tag) only reaches calls still in flight. A second path builds raw OkHttp
 * calls for the HttpExecutor methods. Cookie helpers defer to StreamHolder's provider when one is
 * set and otherwise use a persistent jar; the client, service, jar, tracker and common parameters
 * are each created once and then reused.
 */
package tv.panda.live.net.dispatch;

import android.content.Context;
import android.util.Pair;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import tv.panda.StreamHolder;
import tv.panda.live.cookie.PersistentCookieJar;
import tv.panda.live.cookie.store.CookieStore;
import tv.panda.live.cookie.store.PersistentCookieStore;
import tv.panda.live.log.Logger;
import tv.panda.live.net.util.UrlUtils;
import tv.panda.live.net.http.HttpExecutor;
import tv.panda.live.net.interceptor.UserAgentInterceptor;
import tv.panda.live.net.listener.Action;
import tv.panda.live.net.listener.ActionHandler;
import tv.panda.live.net.request.ProgressRequestBody;
import tv.panda.live.util.DeviceUtil;

public class NetImpl implements HttpExecutor {


    private final String logTag = "NetImpl";

    private static NetImpl instance;

    /**
     * Holds the calls still running, with their tags, so cancel(tag) can reach them; it is created
     * on the first request by getCallQueue.
     */
    private CallTracker callQueue;

    private PersistentCookieJar cookieManager;

    private OkHttpClient client;

    private Retrofit retrofit;

    private NetService netService;

	private Map<String,String> commonParams;

	/**
	 * Passed to Retrofit as its callback executor, so onResponse and onFailure of enqueued calls
	 * run on one of these five pool threads rather than on the thread that enqueued them.
	 */
	private ExecutorService executor = Executors.newScheduledThreadPool(5);

	/**
	 * Source of per-call sequence numbers; incrementAndGet makes the first id 1 and keeps ids
	 * distinct across threads.
	 */
	private AtomicInteger sequence = new AtomicInteger();

    private NetImpl() {

    }

    public static NetImpl getInstance() {
        if (instance == null) {
            synchronized (NetImpl.class) {
                if (instance == null) {
                    instance = new NetImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that two threads asking at once get the same tracker; otherwise calls could
     * be registered in different trackers and cancel would miss some.
     */
    private synchronized CallTracker getCallQueue() {
        if (callQueue != null) {
            return callQueue;
        }
        callQueue = new CallTracker();
        return callQueue;
    }

    int nextRequestId() {
        return sequence.incrementAndGet();
    }

    private synchronized PersistentCookieJar getCookieManager(Context context) {
        if (cookieManager != null) {
            return cookieManager;
        }
        cookieManager = new PersistentCookieJar(new PersistentCookieStore(context));
        return cookieManager;
    }

    public okhttp3.CookieJar getCookieJar(Context context) {
        // With a provider set, the jar comes from the provider's session; otherwise it is the
        // local persistent jar. buildClient reads this only once, so the client keeps whichever
        // jar applied when it was first built.
        return StreamHolder.getProvider() != null ? StreamHolder.getProvider().getSessionInfo().cookieJar() : getCookieManager(context);
    }

    public void clearCookies(Context context) {
        // The local store is only touched when no provider is set; with a provider, this method
        // and the next two do nothing.
        if ( StreamHolder.getProvider() != null )
            return;

        PersistentCookieJar manager = getCookieManager(context);
        CookieStore store = manager.getCookieStore();
        store.clear();
    }

    public void refreshCookies(Context context, HttpUrl url) {
        if ( StreamHolder.getProvider() != null )
            return;

        PersistentCookieJar manager = getCookieManager(context);
        CookieStore store = manager.getCookieStore();
        // Reads the cookies that match url and writes them back into the same store.
        List<Cookie> cookies = store.getCookies(url);

        store.saveCookies(cookies);
    }

    public void saveCookies(Context context, List<Cookie> cookies) {
        if ( StreamHolder.getProvider() != null )
            return;

        // A null or empty list writes nothing.
        if (cookies != null && cookies.isEmpty() == false) {
            NetImpl imp = NetImpl.getInstance();
            PersistentCookieJar manager = imp.getCookieManager(context);
            CookieStore store = manager.getCookieStore();

            store.saveCookies(cookies);
        }
    }

    public List<Cookie> getCookies(Context context) {
        // With a provider, the result is whatever getChannels returns; otherwise it is every
        // cookie in the persistent store.
        return StreamHolder.getProvider() != null ? StreamHolder.getProvider().getChannels() : getInstance().getCookieManager(context).getCookieStore().getAllCookies();
    }

    /**
     * Once built, the same client is returned to every caller whatever context it passes;
     * synchronized so that concurrent first requests cannot build two clients.
     */
    private synchronized OkHttpClient buildClient(Context context) {
        if (client != null) {
            return client;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write each fail after 30 seconds, which also bounds how long the sync
        // methods can block on a stalled connection.
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new UserAgentInterceptor(context));
        builder.cookieJar(getCookieJar(context));
        // Response cache of 10 MiB (10 * 1024 * 1024 bytes) in the app's cache directory.
        builder.cache(new Cache(context.getCacheDir(), 10 * 1024 * 1024));
        client = builder.build();
        return client;
    }

    /**
     * Returns null until a request method or buildCall has built the client; it never builds it
     * itself.
     */
    public OkHttpClient getClient() {
        return client;

    }

    /**
     * Only reached through the synchronized getNetService, which keeps it from building two
     * Retrofit instances.
     */
    private Retrofit getRetrofit(Context context) {
        if (retrofit != null) {
            return retrofit;
        }
        // Every NetService method takes a @Url, so an absolute request URL replaces this base;
        // callbacks go to the executor pool.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://www.videosite.example").callbackExecutor(executor).client(buildClient(context));
        retrofit = builder.build();
        return retrofit;
    }

    private synchronized NetService getNetService(Context context) {
        if (netService != null) {
            return netService;
        }
        Retrofit retrofit = getRetrofit(context);
        netService = retrofit.create(NetService.class);
        return netService;
    }

	/**
	 * Builds the version, platform and channel entries once and returns the same mutable map
	 * afterwards, so additions made through addCommonParams stay for all later requests.
	 */
	public Map<String,String> getCommonParams(Context context) {
		if (commonParams != null) {
			return commonParams;
		}
		commonParams = new HashMap<>();
		commonParams.put("__version",DeviceUtil.getVersion(context));
		commonParams.put("__plat",DeviceUtil.getPlatform());
		commonParams.put("__channel",DeviceUtil.getChannel(context));
		return commonParams;
	}


	public void addCommonParams(Context context,Map<String,String> params) {
		// Entries in params overwrite common entries that have the same key.
		getCommonParams(context).putAll(params);
	}

    public Pair<Response<ResponseBody>, ? extends Exception> getSync( Context context,
                                                     final String tag,
                                                     String url,
												     Map<String, String> queryParams, Map<String, String> headerParams,boolean addCommonParams) {
    	// With a null map, the shared common map itself is passed on; with a caller map, the
    	// common entries are copied into it, overwriting same-named keys, so the caller's map is
    	// changed.
    	if (addCommonParams) {
			if (queryParams == null) {
				queryParams = getCommonParams(context);
			} else {
				queryParams.putAll(getCommonParams(context));
			}
		}

        // Retrofit rejects a null @QueryMap or @HeaderMap argument, so empty maps are passed
        // instead.
        if (queryParams == null) {
            queryParams = Collections.emptyMap();
        }

        if (headerParams == null) {
            headerParams = Collections.emptyMap();
        }

        NetService service = getNetService(context);
        final Call<ResponseBody> call = service.getCall(url, queryParams, headerParams);

        final CallTracker queue = getCallQueue();
        final PrioritizedCall callWrapper = new PrioritizedCall();
        callWrapper.setSequence(nextRequestId());
        callWrapper.setTag(tag);
        callWrapper.setCall(call);

        // Registering before execute lets cancel(tag) from another thread abort this blocking
        // call.
        queue.add(callWrapper);

        // Blocks the calling thread. A completed call returns its response (any HTTP status) with
        // a null exception, while any exception, including one from cancellation, is logged and
        // returned as the second element with a null response.
        try {
            Response<ResponseBody> response = call.execute();
            // Removed on both paths so that the tracker does not keep finished calls.
            queue.remove(callWrapper);
            return new Pair(response, null);
        } catch (Exception e) {
            Logger.error(logTag, e);

            queue.remove(callWrapper);

            return new Pair(null, e);
        }
    }

    public void getAsync( Context context,
						  final String tag,
						  String url,
						  Map<String, String> queryParams, Map<String, String> headerParams,boolean addCommonParams,
						  final Callback<ResponseBody> callback) {

		if (addCommonParams) {
			if (queryParams == null) {
				queryParams = getCommonParams(context);
			} else {
				queryParams.putAll(getCommonParams(context));
			}
		}

		if (queryParams == null) {
			queryParams = Collections.emptyMap();
		}

        if (headerParams == null) {
            headerParams = Collections.emptyMap();
        }

        NetService service = getNetService(context);

        final Call<ResponseBody> call = service.getCall(url, queryParams, headerParams);

        final CallTracker queue = getCallQueue();

        final PrioritizedCall callWrapper = new PrioritizedCall();
        callWrapper.setSequence(nextRequestId());
        callWrapper.setTag(tag);
        callWrapper.setCall(call);

        queue.add(callWrapper);

        // enqueue returns at once; both callbacks run on the executor pool, unregister the call
        // and then forward to the caller's callback.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The logged code is the HTTP status; a non-2xx status still arrives here, not in
                // onFailure.
                Logger.log(logTag, new StringBuilder().append(tag).append("_getAsync#onResponse, code:").append(response == null ? "null" : response.code()).toString());
                queue.remove(callWrapper);
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error(new StringBuilder().append("NetImpl_").append(tag).append("_getAsync#onFailure").toString(), t);
                queue.remove(callWrapper);
                callback.onFailure(call, t);
            }
        });
    }

    public void postAsync( Context context,
                           final String tag,
                           String url,
                           Map<String, String> urlQueryStringParams,
                           Map<String, String> queryParams,
                           boolean inBody, Map<String, String> headerMap,
                           MultipartBody body,
						   boolean addCommonParams,
                           final Callback<ResponseBody> callback) {

        // Merge order sets precedence: URL-bound queryParams come first, then
        // urlQueryStringParams, then the common parameters, each overwriting same-named keys from
        // before.
        Map<String, String> queryMap = new HashMap();
        if (queryParams != null && queryParams.isEmpty() == false && inBody == false ) {
            queryMap.putAll(queryParams);
            queryParams.clear();
        }
        if ( urlQueryStringParams != null && urlQueryStringParams.isEmpty() == false ) {
            queryMap.putAll(urlQueryStringParams);
        }

		if (addCommonParams) {
			queryMap.putAll(getCommonParams(context));
		}

        if (queryMap.isEmpty() == false ) {
            url = appendQuery(url, queryMap);
        }

		if (queryParams == null) {
			queryParams = Collections.EMPTY_MAP;
        }

        if (headerMap == null) {
            headerMap = Collections.EMPTY_MAP;
        }

        NetService service = getNetService(context);
        Call<ResponseBody> call ;

        // Picks one of four request shapes: no fields and no body, form fields only, multipart
        // body only, or fields plus body.
        if (body == null) {
            if (queryParams.isEmpty()) {
                call = service.postEmpty(url, queryParams, headerMap);
            } else {
                call = service.postFormFields(url, queryParams, headerMap);
            }

        } else {
            if (queryParams.isEmpty()) {
                call = service.postBody(url, queryParams,headerMap, body);
            } else {
                call = service.postFormBody(url, queryParams,headerMap, body);
            }
        }

        final CallTracker queue = getCallQueue();

        final PrioritizedCall callWrapper = new PrioritizedCall();
        callWrapper.setSequence(nextRequestId());
        callWrapper.setTag(tag);
        callWrapper.setCall(call);

        queue.add(callWrapper);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.log(logTag, new StringBuilder().append(tag).append("_postAsync#onResponse, code:").append(response == null ? "null" : response.code()).toString());
                queue.remove(callWrapper);
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error(new StringBuilder().append("NetImpl_").append(tag).append("_postAsync#onFailure").toString(), t);
                queue.remove(callWrapper);
                callback.onFailure(call, t);
            }
        });
    }

	/**
	 * Uses the same client as the Retrofit path, so its cookies, user agent, cache and timeouts
	 * apply here too; a non-null body makes the request a POST, otherwise OkHttp's default GET.
	 */
	private okhttp3.Call buildCall(Context context, String url, Map<String, String> urlQueryParams, Map<String, String> headerParams, RequestBody body) {
		String completeUrl = UrlUtils.buildUrl(url, urlQueryParams);
		Request.Builder rb = new Request.Builder().url(completeUrl);

		if (headerParams != null && headerParams.isEmpty() == false) {
			for (Map.Entry<String, String> entry : headerParams.entrySet()) {
				rb.addHeader(entry.getKey(), entry.getValue());
			}
		}

		if (body != null) {
			rb.post(body);
		}

		Request request = rb.build();

		OkHttpClient client = buildClient(context);
		return client.newCall(request);
	}

	/**
	 * Blocking GET that returns null instead of throwing when execute fails, so callers must check
	 * for null and close any response they get.
	 */
	public okhttp3.Response executeSync(Context context, String url, Map<String, String> urlQueryParams, Map<String, String> headerParams) {
		okhttp3.Response response = null;

		okhttp3.Call call = buildCall(context, url, urlQueryParams, headerParams, null);

		try {
			response = call.execute();
		} catch (Exception e) {
			return response;
		}

		return response;
	}

	@Override
	public okhttp3.Response execute(Context context, String url, Map<String, List<String>> urlQueryParams, Map<String, String> headerParams) {
		// UrlUtils expands the list-valued parameters into the URL here, so executeSync receives
		// no further map.
		url = UrlUtils.buildUrlWithLists(url, urlQueryParams);
		return executeSync(context, url, null, headerParams);
	}

	@Override
	public okhttp3.Response executeAsync(Context context, String url, Map<String, List<String>> urlQueryParams, Map<String, String> headerParams, MultipartBody.Builder bodyBuilder, ActionHandler callback) {
		okhttp3.Response response = null;
		url = UrlUtils.buildUrlWithLists(url, urlQueryParams);

		MultipartBody body = bodyBuilder.build();

		// build
		okhttp3.Call call = buildCall(context, url, null, headerParams, body);

		try {
			response = call.execute();
		} catch (Exception e) {
			return response;
		}

		return response;
	}

    /**
     * Blocking POST with the same URL-versus-fields split as postAsync, but it takes any
     * RequestBody, has no separate URL map, and uses postJson or postFormJson when a body is
     * present.
     */
    public Pair<Response<ResponseBody>, ? extends Exception> postSync( Context context,
												      final String tag,
						   							  String url,
													  Map<String, String> queryParams,
													  boolean inBody, Map<String, String> headerMap,
													  RequestBody body,
						   							  boolean addCommonParams,
													  ActionHandler callback) {

        Map<String, String> queryMap = new HashMap();
        if (queryParams != null && queryParams.isEmpty() == false && inBody == false ) {
            queryMap.putAll(queryParams);
            queryParams.clear();
        }

		if (addCommonParams) {
			queryMap.putAll(getCommonParams(context));
		}

        if (queryMap.isEmpty() == false ) {
            url = appendQuery(url, queryMap);
        }

        if (queryParams == null) {
            queryParams = Collections.EMPTY_MAP;
        }

        if (headerMap == null) {
            headerMap = Collections.EMPTY_MAP;
        }

        NetService service = getNetService(context);
        Call<ResponseBody> call ;

        if (body == null) {
            // 表单，没有请求body体
            if (queryParams.isEmpty()) {
                call = service.postEmpty(url, queryParams, headerMap);
            } else {
                call = service.postFormFields(url, queryParams, headerMap);
            }
        } else {
            if (queryParams.isEmpty()) {
                call = service.postJson(url, queryParams,headerMap, body);
            } else {
                call = service.postFormJson(url,queryParams,headerMap, body);
            }
        }

        final CallTracker queue = getCallQueue();
        final PrioritizedCall callWrapper = new PrioritizedCall();
        callWrapper.setSequence(nextRequestId());
        callWrapper.setTag(tag);
        callWrapper.setCall(call);

        queue.add(callWrapper);

        // handle is called before execute, so the caller already holds the cancel action while
        // this thread blocks.
        if (callback != null) {
            final Call<ResponseBody> currentCall = call;
            // hands the caller an action that cancels this request
            callback.handle(new Action() {
                @Override
                public void perform() {
                    // The isCanceled check makes repeated perform calls harmless; after
                    // cancelling, the sink of a ProgressRequestBody is closed as well.
                    if ( currentCall.isCanceled() == false ) {
                        currentCall.cancel();

                        Request request = currentCall.request();
                        RequestBody rb = request.body();
                        if (rb instanceof ProgressRequestBody) {
                            ProgressRequestBody pb = (ProgressRequestBody) rb;
                            pb.closeSink();
                        }
                    }
                }
            });
        }

        try {
            // As in getSync, the pair holds either the response or the exception.
            Response<ResponseBody> response = call.execute();
            queue.remove(callWrapper);
            return new Pair(response, null);
        } catch (Exception e) {
            Logger.error(logTag, e);

            queue.remove(callWrapper);

            return new Pair(null, e);
        }
    }

    /**
     * Returns "" for a null url and the url unchanged when there are no params. Otherwise it adds
     * "?" if the url has none, or "&" if it has one but does not end in "?" or "&". It then
     * appends key=value& for each entry, URL-encoding only the values (UTF-8, spaces as "+"), and
     * drops the last "&". Example: "/x?y=1" with {k="a b"} gives "/x?y=1&k=a+b".
     */
    private String appendQuery(String url, Map<String, String> queryParams) {

        if ( url == null )
            return "";

        if ( queryParams == null || queryParams.isEmpty() ) {
            return url;
        }

        StringBuilder builder = new StringBuilder();

        builder.append(url);

        boolean hasQ = url.indexOf('?') != -1;
        boolean endsWithSeparator = url.endsWith("?") || url.endsWith("&");

        if ( hasQ == false ) {
            builder.append("?");
        }
        else if ( endsWithSeparator == false ) {
            builder.append("&");
        }

        String value, encodedValue;

        try {
            for ( Map.Entry<String,String> entry : queryParams.entrySet() ) {
                value = entry.getValue();
                encodedValue = URLEncoder.encode(value, "UTF-8");
                builder.append(entry.getKey()).append("=").append(encodedValue).append("&");
            }
            // The map is non-empty here, so the last character is always the trailing "&".
            builder.deleteCharAt(builder.length() - 1);
            url = builder.toString();
        } catch (Exception e) {
            Logger.error(logTag, e);
            url = builder.toString();
        }

        return url;
    }

	/**
	 * Reaches only calls still registered, that is, those whose blocking execute or enqueued
	 * callback has not yet finished.
	 */
	public	void cancel(final Object tag) {
		final CallTracker queue = getCallQueue();
		queue.cancelAll(tag);
	}

}
