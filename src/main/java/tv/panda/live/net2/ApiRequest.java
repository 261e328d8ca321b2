package tv.panda.live.net2;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import tv.panda.live.net.dispatch.NetImpl;

/**
 * One call of a Retrofit service: the subclass makes the Call, execute() sends it and hands the
 * answer to the listener on the main thread, unless the owner has been destroyed by then. errno 0
 * is success; any other errno reaches onFailure with errno and errmsg.
 */
public abstract class ApiRequest<T extends ResponseModel> {

    /**
     * The codes of failures found on this side: no answer, or an answer that can't be read.
     */
    public static final String ERROR_NETWORK = "-2";
    public static final String ERROR_UNKNOWN = "-1";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    private final LifecycleOwner owner;
    private final RequestListener<T> listener;

    public ApiRequest(LifecycleOwner owner, RequestListener<T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public abstract Call<T> createCall(Retrofit retrofit);

    /**
     * Code that names the request to the listener.
     */
    protected abstract String getRequestCode();

    public String getBaseUrl() {
        return "https://api.m.live.example";
    }

    public void execute() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new Gson()))
                .callbackExecutor(mainExecutor);
        // The app's client (cookies, user agent) once NetImpl has built it.
        OkHttpClient client = NetImpl.getInstance().getClient();
        if (client != null) {
            builder.client(client);
        }
        Call<T> call = createCall(builder.build());
        if (call == null) {
            deliverFailure(ERROR_UNKNOWN, "no request");
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T model = response.body();
                if (!response.isSuccessful()) {
                    deliverFailure(ERROR_NETWORK, response.message());
                } else if (model == null) {
                    deliverFailure(ERROR_UNKNOWN, "no answer");
                } else if (model.errno != 0) {
                    deliverFailure(String.valueOf(model.errno), model.errmsg);
                } else if (isAlive()) {
                    if (listener != null) {
                        listener.onSuccess(getRequestCode(), model);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A lost answer fails with an IOException; one of the wrong shape with a Gson
                // RuntimeException.
                deliverFailure(t instanceof IOException ? ERROR_NETWORK : ERROR_UNKNOWN, String.valueOf(t.getMessage()));
            }
        });
    }

    private void deliverFailure(final String errCode, final String msg) {
        if (listener != null && isAlive()) {
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(getRequestCode(), errCode, msg);
                }
            });
        }
    }

    private boolean isAlive() {
        return owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
