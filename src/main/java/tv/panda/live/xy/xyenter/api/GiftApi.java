/*
 * Fetches the user's gift parcel list from a fixed mall endpoint and hands the parsed list to a
 * ParcelCallback. fetchParcels builds the URL from xy_time and xy_token and passes it to the
 * inherited request method with a Retrofit callback. That callback parses the body with Gson into
 * ResultBase<List<ParcelInfo>>. A successful parse goes to onParcelsLoaded and every other outcome
 * goes to the inherited notifyError. The instance is a lazily created singleton that reset
 * discards.
 */
package tv.panda.live.xy.xyenter.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import tv.panda.live.biz.PandaBiz;
import tv.panda.live.biz.xingyan.XYBiz;
import tv.panda.live.xy.xyenter.bean.ParcelInfo;
import tv.panda.xingyan.giftanimlib.model.ResultBase;

public class GiftApi extends XYBiz {

    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object from
     * another thread.
     */
    private static volatile GiftApi instance;

    protected GiftApi() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the local copy
     * avoids a second volatile read on the common path.
     */
    public static GiftApi getInstance() {
        GiftApi result = instance;
        if (result == null) {
            synchronized (GiftApi.class) {
                result = instance;
                if (result == null) {
                    result = new GiftApi();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * After reset, the next getInstance builds a new object, while callers holding the old
     * reference keep using it.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Extends PandaBiz.Callback so the same object can be passed to notifyError on failure.
     */
    public interface ParcelCallback extends PandaBiz.Callback {
        void onParcelsLoaded(List<ParcelInfo> parcelInfoList);
    }

    public void fetchParcels(Context context,String tag,String xy_time,String xy_token,final ParcelCallback callback) {
        String format = "%s/gift?xy_time=%s&xy_token=%s";
        // xy_time and xy_token are inserted without encoding; for example "123" and "abc" give
        // "/gift?xy_time=123&xy_token=abc" after the base.
        String url = String.format(format, "https://mall.example",xy_time,xy_token);
        request(context,tag,url, new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stays null if the body is missing or is not valid JSON, and that sends control
                // to notifyError below.
                ResultBase<List<ParcelInfo>> result = null;
                try{
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic type, so Gson builds ParcelInfo objects
                    // rather than maps.
                    result = gson.fromJson(response.body().string(),
                            new TypeToken<ResultBase<List<ParcelInfo>>>() {}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // onParcelsLoaded is called only when errno is 0. A null result, a nonzero
                // errno or a parse exception is reported through notifyError.
                if (result != null && result.getErrno() == 0) {
                    // The data may be null even when errno is 0, and it is passed on as is.
                    List<ParcelInfo> parcelInfoList = result.getData();
                    // With a null callback, a successful load does nothing.
                    if(callback != null){
                        callback.onParcelsLoaded(parcelInfoList);
                    }
                } else {
                    GiftApi.this.notifyError(PandaBiz.Error.NETWORK.code(), PandaBiz.Error.NETWORK.msg(), callback);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures reach notifyError, always with the NETWORK code and
                // message.
                GiftApi.this.notifyError(PandaBiz.Error.NETWORK.code(), PandaBiz.Error.NETWORK.msg(), callback);
            }
        });
    }

}
