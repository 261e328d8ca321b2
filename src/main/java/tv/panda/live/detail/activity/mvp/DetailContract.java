/*
 * Declares the anchor profile screen's view and presenter. The view only receives values to show,
 * and every presenter method takes no arguments, so a tap passes nothing from the view.
 */
package tv.panda.live.detail.activity.mvp;

import java.util.List;

import tv.panda.live.biz.bean.sticker.Sticker;

/** The anchor profile screen: what its view shows and which taps its presenter takes. */
public interface DetailContract {

    interface View {
        /**
         * Takes the presenter as Object, so an implementation has to cast it to the type it
         * expects.
         */
        void setPresenter(Object presenter);

        void showInitialData();

        void setAvatar(String url);

        void setAnchorName(String anchor);

        void setMaobi(String maobi);

        void setBamboo(String bamboo);

        void setContributors(List<Sticker> contributorList);

        void setFans(long fansNum);

        void setHeight(long height);

        void setAnchorLevel(int level, double current, double next);

        /**
         * The user level arrives as a String, while setAnchorLevel takes an int.
         */
        void setUserLevel(String level, double current, double next);
    }

    interface Presenter {
        void onInfoClick();

        void onContributorClick();

        void onAnnouncementClick();

        void onEarnDetailClick();

        void onPersonalLetterClick();

        void onAnchorLevelClick();
    }
}
