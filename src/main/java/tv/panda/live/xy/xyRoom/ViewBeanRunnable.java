package tv.panda.live.xy.xyRoom;

import tv.panda.live.biz.bean.quiz.QuizRule;

/**
 * Defers view.onQuizRule(bean); the same QuizRule reference is passed on, so later changes
 * to it show through.
 */
final class ViewBeanRunnable implements Runnable {
    private final XYRoomInfoView view;
    private final QuizRule bean;

    private ViewBeanRunnable(XYRoomInfoView view, QuizRule bean) {
        this.view = view;
        this.bean = bean;
    }

    public static Runnable create(XYRoomInfoView view, QuizRule bean) {
        return new ViewBeanRunnable(view, bean);
    }

    @Override
    public void run() {
        view.onQuizRule(bean);
    }
}
