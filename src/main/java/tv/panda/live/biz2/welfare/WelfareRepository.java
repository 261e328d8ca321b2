/*
 * Sends welfare requests: starting one from gift and fan-level settings, and reading a page of win
 * records. Each method builds an anonymous ApiRequest that creates its WelfareService call,
 * redirects it to the gate host through getBaseUrl, tags it with a fixed request code and executes
 * it at once. The singleton keeps no state between calls, and results go to the listener.
 */
package tv.panda.live.biz2.welfare;

import android.arch.lifecycle.LifecycleOwner;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.welfare.MultiPersonWelfareRecordModel;
import tv.panda.live.biz2.model.welfare.WelfareCommonModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.NormalModel;
import tv.panda.live.net2.RequestListener;

/**
 * 福利仓库
 */
public class WelfareRepository {

    private static WelfareRepository instance;

    public static WelfareRepository getInstance() {
        if (instance == null) {
            synchronized (WelfareRepository.class) {
                if (instance == null) {
                    instance = new WelfareRepository();
                }
            }
        }
        return instance;
    }

    /**
     * All eight settings are strings passed through unchanged and in order as form fields; nothing
     * is checked or converted here, so numbers must already be text.
     */
    public void startWelfare(LifecycleOwner owner, String gift, String giftType, String needGiftId,
                             String needGiftName, String duration, String fansLevel,
                             String app, String giftpnum, RequestListener<WelfareCommonModel> listener) {
        new ApiRequest<WelfareCommonModel>(owner, listener) {

            @Override
            public Call<WelfareCommonModel> createCall(Retrofit retrofit) {
                return retrofit.create(WelfareService.class)
                        .startWelfare(gift, giftType, needGiftId, needGiftName, duration, fansLevel, app, giftpnum);
            }

            @Override
            public String getBaseUrl() {
                // Both methods override the host, so WelfareService's root-relative paths resolve
                // here and not on ApiRequest's default.
                return "https://gate.streaming.example";
            }

            @Override
            protected String getRequestCode() {
                return "0231";
            }

        }.execute();

    }

    /**
     * 加载福利中奖记录
     */
    public void loadWinRecords(LifecycleOwner owner, int pageNo, int pageSize,
                               RequestListener<NormalModel<MultiPersonWelfareRecordModel>> listener) {
        new ApiRequest<NormalModel<MultiPersonWelfareRecordModel>>(owner, listener) {

            @Override
            public Call<NormalModel<MultiPersonWelfareRecordModel>> createCall(Retrofit retrofit) {
                // pageNo and pageSize become the pn and ps query values as given; no bounds are
                // checked here.
                return retrofit.create(WelfareService.class).getWinRecords(pageNo, pageSize);
            }

            @Override
            public String getBaseUrl() {
                return "https://gate.streaming.example";
            }

            @Override
            protected String getRequestCode() {
                return "0233";
            }

        }.execute();

    }


}
