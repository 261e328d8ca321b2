/*
 * Retrofit declarations for the welfare calls: a form-encoded POST that starts a welfare round and
 * a GET for one page of win records.
 */
package tv.panda.live.biz2.welfare;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.welfare.MultiPersonWelfareRecordModel;
import tv.panda.live.biz2.model.welfare.WelfareCommonModel;
import tv.panda.live.net2.NormalModel;

/**
 * 福利相关
 */

public interface WelfareService {

    @FormUrlEncoded
    @POST("/begin")
    Call<WelfareCommonModel> startWelfare(@Field("gift") String gift,
                                          @Field("gifttype") String giftType,
                                          @Field("need_giftid") String needGiftId,
                                          @Field("need_giftname") String needGiftName,
                                          @Field("duration") String duration,
                                          @Field("fans_level") String fansLevel,
                                          @Field("app") String app,
                                          @Field("giftpnum") String giftpnum);


    @GET("/wabao/host_winrecord")
    Call<NormalModel<MultiPersonWelfareRecordModel>> getWinRecords(@Query("pn") int pageNo,
                                                                   @Query("ps") int pageSize);
}
