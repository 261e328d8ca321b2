package tv.panda.live.biz2.model.quiz;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * A page of the anchor's quizzes. Its "data" is kept as JSON.
 */
public class QuizListModel extends NormalModel<JsonElement> {
}
