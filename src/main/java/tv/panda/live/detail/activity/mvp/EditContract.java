/*
 * Splits the edit profile screen into a view that is fed one field at a time and a presenter that
 * is told of taps with no arguments. The view also gets touch events through handleOutsideTouch
 * and returns a boolean.
 */
package tv.panda.live.detail.activity.mvp;

import android.view.MotionEvent;

/** The edit profile screen: what its view shows and which taps its presenter takes. */
public interface EditContract {

    interface View {
        /**
         * Typed as Object, so an implementation has to cast the presenter itself.
         */
        void setPresenter(Object presenter);

        void showInitialInfo();

        void setAvatar(String url);

        void setNickname(String name);

        void setNicknameEditable(int editMode);

        void setRoomId(String roomId);

        void setRoomName(String roomName);

        void setEmail(String email);

        boolean handleOutsideTouch(MotionEvent event);
    }

    interface Presenter {
        void onNicknameClick();

        void onRoomNameClick();

        void onAddressClick();

        void onCameraClick();

        void onPhoneClick();
    }
}
