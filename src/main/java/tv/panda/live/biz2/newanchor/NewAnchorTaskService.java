/*
 * Retrofit GET declarations for the new-anchor task endpoints. The update call sends the task key
 * as the key query parameter and the config call sends hostid, while the list call takes no
 * parameters.
 */
package tv.panda.live.biz2.newanchor;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;
import tv.panda.live.net2.ResponseModel;

public interface NewAnchorTaskService {
    /**
     * 获取任务列表
     */
    @GET("/ajax_anchortask_list")
    Call<NewAnchorTaskListModel> getTaskList();

    /**
     * 更新服务端任务
     */
    @GET("/ajax_anchortask_update")
    Call<ResponseModel> updateTask(@Query("key") String key);


    /**
     * 获取新人任务配置数据
     */
    @GET("/anchor_act")
    Call<NewAnchorTaskConfigModel> getTaskConfig(@Query("hostid") String hostId);

}
