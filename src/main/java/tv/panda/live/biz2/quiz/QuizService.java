/*
 * Retrofit GET declarations for the quiz endpoints. Three paths carry app=example after a question
 * mark; Retrofit keeps it and appends the @Query and @QueryMap values after it.
 */
package tv.panda.live.biz2.quiz;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.panda.live.biz2.model.quiz.QuizListModel;
import tv.panda.live.biz2.model.quiz.QuizModel;
import tv.panda.live.biz2.model.quiz.QuizTimePickModel;
import tv.panda.live.net2.ResponseModel;

public interface QuizService {
    /**
     * 获得正在进行的快问快答
     */
    @GET("/quiz/host/going?app=example")
    Call<QuizModel> getGoingQuiz(@Query("_") String nonce);

    /**
     * 开始一个快问快答
     */
    @GET("/quiz/host/begin?app=example")
    Call<ResponseModel> createQuiz(@Query("option[]") String option1, @Query("option[]") String option2,
                                   @QueryMap HashMap<String, String> map, @Query("_") String nonce);

    /**
     * 编辑快问快答
     */
    @GET("/edit_quiz/app=example")
    Call<ResponseModel> editQuiz(@Query("id") String id, @QueryMap HashMap<String, String> map, @Query("_") String nonce);

    /**
     * 加载快问快答列表
     */
    @GET("/quiz/host/all?app=example")
    Call<QuizListModel> getQuizList(@Query("pageno") int pageno, @Query("pagenum") int pagenum, @Query("_") String nonce);

    /**
     * 获得快问快答各档位配置
     */
    @GET("/cmsconfig/roll_quiz_time.json")
    Call<QuizTimePickModel> getTimePick();

}
