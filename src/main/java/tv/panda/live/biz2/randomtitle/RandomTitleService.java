/*
 * Declares the single GET call for random titles. It sends roomid as a query parameter, with the
 * response typed as a NormalModel of strings.
 */
package tv.panda.live.biz2.randomtitle;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.net2.NormalModel;

public interface RandomTitleService {

    /**
     * 获取随机标题
     */
    @GET("/get_random_titles")
    Call<NormalModel<ArrayList<String>>> getRandomTitles(@Query("roomid") String roomid);
}
