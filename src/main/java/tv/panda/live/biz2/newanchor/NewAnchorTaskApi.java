/*
 * Loads the new-anchor task list, reports a task by key, and loads the task configuration for a
 * host, all through ApiRequest with a NewAnchorTaskService proxy. Only the task-list path keeps
 * state: its success callback stores the received anchor list in the singleton before forwarding
 * the model. As a result, getAnchorList reflects the latest successful fetch. None of the requests
 * override getBaseUrl, so they use whatever base URL ApiRequest provides by default.
 */
package tv.panda.live.biz2.newanchor;

import android.arch.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.newanchor.NewAnchorModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskConfigModel;
import tv.panda.live.biz2.model.newanchor.NewAnchorTaskListModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;

public class NewAnchorTaskApi {

    private static NewAnchorTaskApi instance;
    /**
     * Starts as an empty list and is replaced wholesale, not merged, each time fetchTaskList
     * succeeds. A failed fetch leaves the previous list in place.
     */
    private ArrayList<NewAnchorModel> anchorList = new ArrayList<>();

    /**
     * Returns the field itself rather than a copy, so callers hold the same list object the
     * singleton does until the next successful fetch swaps it.
     */
    public ArrayList<NewAnchorModel> getAnchorList() {
        return anchorList;
    }

    public static NewAnchorTaskApi getInstance() {
        if (instance == null) {
            synchronized (NewAnchorTaskApi.class) {
                if (instance == null) {
                    instance = new NewAnchorTaskApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取服务端任务列表
     */
    public void fetchTaskList(LifecycleOwner lifecycleOwner, final RequestListener<NewAnchorTaskListModel> listener) {
        // Wraps the caller's listener so the anchor list is cached before the caller hears of
        // success. A null listener is allowed, and the cache still updates.
        ApiRequest<NewAnchorTaskListModel> request = new ApiRequest<NewAnchorTaskListModel>(lifecycleOwner, new RequestListener<NewAnchorTaskListModel>() {
            @Override
            public void onSuccess(String reqId, NewAnchorTaskListModel response) {
                onTaskList(reqId, response);
            }

            // This is a plain helper, not a RequestListener override. The assignment runs first,
            // so code reacting to onSuccess can already read the new list through getAnchorList.
            public void onTaskList(String requestId, NewAnchorTaskListModel model) {
                anchorList = model.data.anchorList;
                if (listener != null) {
                    listener.onSuccess(requestId, model);
                }
            }

            @Override
            public void onFailure(String reqiestId, String errCode, String statusPhrase) {
                if (listener != null) {
                    listener.onFailure(reqiestId, errCode, statusPhrase);
                }
            }
        }) {
            @Override
            protected String getRequestCode() {
                return "0160";
            }

            @Override
            public Call<NewAnchorTaskListModel> createCall(Retrofit retrofit) {
                return retrofit.create(NewAnchorTaskService.class).getTaskList();
            }
        };
        request.execute();
    }

    /**
     * 更新服务端任务
     */
    public void updateTask(LifecycleOwner lifecycleOwner, final String key) {
        // No listener is passed, so the outcome of the update is not reported back to whoever
        // called updateTask.
        ApiRequest<ResponseModel> apiRequest = new ApiRequest<ResponseModel>(lifecycleOwner, null) {
            @Override
            protected String getRequestCode() {
                return "0161";
            }

            @Override
            public Call<ResponseModel> createCall(Retrofit retrofit) {
                return retrofit.create(NewAnchorTaskService.class).updateTask(key);
            }
        };
        apiRequest.execute();
    }

    /**
     * 获取任务数据配置
     */
    public void fetchTaskConfig(LifecycleOwner lifecycleOwner, final String hostId, RequestListener<NewAnchorTaskConfigModel> requestListener) {
        ApiRequest<NewAnchorTaskConfigModel> apiRequest = new ApiRequest<NewAnchorTaskConfigModel>(lifecycleOwner, requestListener) {
            @Override
            public Call<NewAnchorTaskConfigModel> createCall(Retrofit retrofit) {
                return retrofit.create(NewAnchorTaskService.class).getTaskConfig(hostId);
            }

            @Override
            protected String getRequestCode() {
                return "0162";
            }
        };
        apiRequest.execute();
    }

}
