/*
 * Declares the Retrofit endpoints NetImpl calls; every method takes the full request URL through
 * @Url and a header map. @QueryMap entries go into the URL query, while on the @FormUrlEncoded
 * methods the map is sent as form fields in the request body. NetImpl picks one method per request
 * according to whether it has fields and whether it has a body.
 */
package tv.panda.live.net.dispatch;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NetService {
    @GET
    Call<ResponseBody> getCall(@Url String url, @QueryMap Map<String, String> queryParams,@HeaderMap Map<String, String> headerParams);

    /**
     * The RequestBody is sent as given, with its own content type.
     */
    @POST
    Call<ResponseBody> postJson(@Url String url, @QueryMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);

    @POST
    Call<ResponseBody> postBody(@Url String url, @QueryMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap, @Body MultipartBody body);

    /**
     * A POST with no request body, used when there are neither fields nor a body.
     */
    @POST
    Call<ResponseBody> postEmpty(@Url String url, @QueryMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postFormJson(@Url String url, @FieldMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postFormBody(@Url String url, @FieldMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap, @Body MultipartBody body);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postFormFields(@Url String url, @FieldMap Map<String, String> queryParams, @HeaderMap Map<String, String> headerMap);
}
