package tv.panda.live.biz.bean.quiz;

/**
 * 答题选项
 */
public class QuizOption {

    /**
     * 选项编号
     */
    public String no;
    /**
     * 问题ID
     */
    public String qid;
    /**
     * 选项内容
     */
    public String text;

}
