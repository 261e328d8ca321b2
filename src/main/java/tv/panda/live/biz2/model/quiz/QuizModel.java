package tv.panda.live.biz2.model.quiz;

import com.google.gson.JsonElement;

import tv.panda.live.net2.NormalModel;

/**
 * The quiz going on. Its "data" is kept as JSON.
 */
public class QuizModel extends NormalModel<JsonElement> {
}
