/*
 * Gives each PK action its own method that builds a one-off ApiRequest subclass. Its createCall
 * turns the supplied Retrofit into a PkService proxy and picks the endpoint, and its
 * getRequestCode returns that action's code. The LifecycleOwner and listener go straight to the
 * ApiRequest constructor, and no reference to the request is kept here after execute. The methods
 * differ only in endpoint, arguments and code; queryPkState alone is typed to PkStateModel.
 */
package tv.panda.live.biz2.pk;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.Pk.PkCommonModel;
import tv.panda.live.biz2.model.Pk.PkStateModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;

/**
 * Wraps each PK endpoint of PkService in an ApiRequest and executes it immediately. The result
 * reaches the listener. Each request is tagged with the code that getRequestCode returns, e.g. applyPk
 * uses "0187".
 */
public class PkApi {
    private static PkApi sInstance;

    /**
     * PkApi holds no fields besides sInstance, so one lazily built instance serves all callers.
     * The second null check inside the lock keeps racing threads from creating two.
     */
    public static PkApi getInstance() {
        if (sInstance == null) {
            synchronized (PkApi.class) {
                if (sInstance == null) {
                    sInstance = new PkApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 新请求
     * @param requestId String
     * @param iResponseListener RequestListener<PkCommonModel>
     */
    public void requestPk(LifecycleOwner horn, final String requestId, RequestListener<PkCommonModel> iResponseListener) {
        // Serves the argument-free endpoints chosen by requestId, and returns that same id as the
        // request code.
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                Call<PkCommonModel> response= null;
                // Only "0183" (open), "0184" (close), "0185" (random) and "0189" (check) are
                // matched; any other id leaves response null, and null is returned.
                switch (requestId){
                    case "0183":
                        response=retrofit.create(PkService.class).open();
                        break;
                    case "0184":
                        response=retrofit.create(PkService.class).close();
                        break;
                    case "0185":
                        response=retrofit.create(PkService.class).random();
                        break;
                    case "0189":
                        response=retrofit.create(PkService.class).check();
                        break;
                }
                return response;
            }

            @Override
            protected String getRequestCode() {
                return requestId;
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * Pk申请
     */
    public void applyPk(LifecycleOwner horn, final String torid, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // torid goes unchanged into the torid query parameter, the same key cancelApply
                // sends.
                Call<PkCommonModel> response= retrofit.create(PkService.class).apply(torid);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0187";
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * 取消Pk申请
     */
    public void cancelApply(LifecycleOwner horn, final String torid, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                Call<PkCommonModel> response= retrofit.create(PkService.class).cancelApply(torid);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0186";
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * 响应Pk申请
     */
    public void respondPk(LifecycleOwner horn, final String fromrid, final int isagree, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // fromrid and isagree are passed through as query parameters; isagree is whatever
                // int the caller supplies, with no range check here.
                Call<PkCommonModel> response= retrofit.create(PkService.class).respond(fromrid,isagree);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0188";
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * 退掉PK
     * @param iResponseListener RequestListener<PkCommonModel>
     */
    public void quitPk(LifecycleOwner horn, final String rid, final int is_auto, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // rid and is_auto go unchanged into the quit endpoint's query string.
                Call<PkCommonModel> response= retrofit.create(PkService.class).quit(rid,is_auto);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0180";
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * PK回调
     * @param iResponseListener RequestListener<PkCommonModel>
     */
    public void callbackPk(LifecycleOwner horn, final int status, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // status is forwarded unchecked as an int query parameter.
                Call<PkCommonModel> response= retrofit.create(PkService.class).callback(status);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0181";
            }
        };
        pkOpenApiRequest.execute();
    }

    /**
     * 查询PK
     * @param iResponseListener RequestListener<PkCommonModel>
     */
    public void queryPkState(LifecycleOwner horn, final String rid, RequestListener<PkStateModel> iResponseListener) {
        // Typed to PkStateModel rather than PkCommonModel, so its listener must accept that model.
        // rid is sent under the query name hostid.
        ApiRequest<PkStateModel> pkOpenApiRequest = new ApiRequest<PkStateModel>(horn,iResponseListener) {
            @Override
            public Call<PkStateModel> createCall(Retrofit retrofit) {
                Call<PkStateModel> response= retrofit.create(PkService.class).state(rid);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0182";
            }
        };
        pkOpenApiRequest.execute();
    }


    /**
     * PK 标记
     * @param iResponseListener
     */
    public void markPk(LifecycleOwner horn, final String log, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // log travels in a form-encoded POST body, the only action here not sent as a GET
                // query.
                Call<PkCommonModel> response= retrofit.create(PkService.class).mark(log);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0190";
            }
        };
        pkOpenApiRequest.execute();
    }


    /**
     * 再来一次申請
     */
    public void applyAgain(LifecycleOwner horn, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // Neither the owner nor the listener reaches the endpoint; applyAgain sends no
                // parameters.
                Call<PkCommonModel> response= retrofit.create(PkService.class).applyAgain();
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0191";
            }
        };
        pkOpenApiRequest.execute();
    }


    /**
     * 再來一次响应
     */
    public void respondAgain(LifecycleOwner horn,  final int isagree, RequestListener<PkCommonModel> iResponseListener) {
        ApiRequest<PkCommonModel> pkOpenApiRequest = new ApiRequest<PkCommonModel>(horn,iResponseListener) {
            @Override
            public Call<PkCommonModel> createCall(Retrofit retrofit) {
                // Unlike respondPk, no fromrid is sent, only isagree, to the responseagain
                // endpoint.
                Call<PkCommonModel> response= retrofit.create(PkService.class).responseAgain(isagree);
                return response;
            }

            @Override
            protected String getRequestCode() {
                return "0192";
            }
        };
        pkOpenApiRequest.execute();
    }

}
