/*
 * Handles the host side of quick quizzes: it reads the running quiz, starts one, edits its
 * progress, pages through past quizzes and loads the duration presets. Each method builds an
 * anonymous ApiRequest whose createCall asks a QuizService proxy for the Call, supplies a request
 * code and base URL, and executes it. Results go to the caller's listener. Every call except the
 * time-pick one appends a fresh random nonce as the _ query parameter, and optional fields enter
 * the query map only when set.
 */
package tv.panda.live.biz2.quiz;

import android.arch.lifecycle.LifecycleOwner;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.quiz.QuizListModel;
import tv.panda.live.biz2.model.quiz.QuizModel;
import tv.panda.live.biz2.model.quiz.QuizTimePickModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;
import tv.panda.live.net2.ResponseModel;

/**
 * Description:快问快答
 */

public class QuizApi {
    private static QuizApi instance;

    public static QuizApi getInstance() {
        if (instance == null) {
            synchronized (QuizApi.class) {
                if (instance == null) {
                    instance = new QuizApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获得正在进行的快问快答
     */
    public void fetchGoingQuiz(LifecycleOwner lifecycleOwner, RequestListener<QuizModel> listener) {
        ApiRequest<QuizModel> apiRequest = new ApiRequest<QuizModel>(lifecycleOwner, listener) {
            @Override
            public Call<QuizModel> createCall(Retrofit retrofit) {
                // String concatenation turns the nonce into its decimal text. A new value is drawn
                // each time createCall runs.
                return retrofit.create(QuizService.class).getGoingQuiz("" + randomNonce());
            }

            @Override
            public String getBaseUrl() {
                return "https://roll.live.example";
            }

            @Override
            protected String getRequestCode() {
                return "0100";
            }
        };
        apiRequest.execute();
    }

    /**
     * 开始一个快问快答
     */
    public void createQuiz(LifecycleOwner lifecycleOwner, final String option1, final String option2,
                           final String name, final long endTime, RequestListener<ResponseModel> listener) {
        try {
            // name is always sent, but endtime is added only for a non-zero endTime. So endTime 0
            // sends just name, while endTime 1500 also sends endtime=1500.
            final HashMap<String, String> map = new HashMap<>();
            map.put("name", name);
            if (endTime != 0) {
                map.put("endtime", String.valueOf(endTime));
            }

            ApiRequest<ResponseModel> apiRequest = new ApiRequest<ResponseModel>(lifecycleOwner, listener) {
                @Override
                public Call<ResponseModel> createCall(Retrofit retrofit) {
                    // Both options go out under the same option[] key, so the request carries two
                    // option[] values in option1, option2 order, alongside the map entries.
                    return retrofit.create(QuizService.class).createQuiz(option1, option2, map, "" + randomNonce());
                }

                @Override
                public String getBaseUrl() {
                    return "https://roll.live.example";
                }

                @Override
                protected String getRequestCode() {
                    return "0101";
                }
            };
            apiRequest.execute();
        } catch (Exception e) {

        }
    }

    public void editQuiz(LifecycleOwner lifecycleOwner, final String id, final String progress,
                         final String correct, RequestListener<ResponseModel> listener) {
        // progress is always included. correct is added only when TextUtils.isEmpty finds it
        // neither null nor empty, so an edit that only changes progress leaves it out.
        final HashMap<String, String> map = new HashMap<>();
        map.put("progress", progress);
        if (!TextUtils.isEmpty(correct)) {
            map.put("correct", correct);
        }
        ApiRequest<ResponseModel> apiRequest = new ApiRequest<ResponseModel>(lifecycleOwner, listener) {
            @Override
            public Call<ResponseModel> createCall(Retrofit retrofit) {
                return retrofit.create(QuizService.class).editQuiz(id, map, "" + randomNonce());
            }

            @Override
            public String getBaseUrl() {
                return "https://roll.live.example";
            }

            @Override
            protected String getRequestCode() {
                return "0102";
            }
        };
        apiRequest.execute();
    }

    public void fetchQuizList(LifecycleOwner lifecycleOwner, final int pageNo, RequestListener<QuizListModel> listener) {
        ApiRequest<QuizListModel> apiRequest = new ApiRequest<QuizListModel>(lifecycleOwner, listener) {
            @Override
            public Call<QuizListModel> createCall(Retrofit retrofit) {
                // Page size is fixed at 20 and pageNo is passed through unchanged, so pageNo 3
                // sends pageno=3 and pagenum=20.
                return retrofit.create(QuizService.class).getQuizList(pageNo, 20, "" + randomNonce());
            }

            @Override
            public String getBaseUrl() {
                return "https://roll.live.example";
            }

            @Override
            protected String getRequestCode() {
                return "0103";
            }
        };
        apiRequest.execute();
    }

    public void fetchTimePick(LifecycleOwner lifecycleOwner, RequestListener<QuizTimePickModel> listener) {
        ApiRequest<QuizTimePickModel> apiRequest = new ApiRequest<QuizTimePickModel>(lifecycleOwner, listener) {
            @Override
            public Call<QuizTimePickModel> createCall(Retrofit retrofit) {
                // Uses a different base URL from the other quiz calls and, unlike them, sends no
                // nonce.
                return retrofit.create(QuizService.class).getTimePick();
            }

            @Override
            public String getBaseUrl() {
                return "https://www.live.example";
            }

            @Override
            protected String getRequestCode() {
                return "0105";
            }
        };
        apiRequest.execute();
    }


    /**
     * 随机生成Nonce
     *
     * @return Nonce
     */
    private long randomNonce() {
        // Builds a fresh Random on every call and passes its nextInt result through Math.abs
        // before widening it to long.
        Random rnd = new Random();
        return Math.abs(rnd.nextInt());
    }
}
