/*
 * Pairs a user-card presenter, which takes a target room id, toggles muting and room role,
 * reports, and exposes its muted and in-room flags, with a view that shows each state.
 */
package tv.panda.live.xy.view.card.newcard.presenter;

import tv.panda.live.util.BaseView;
import tv.panda.live.util.BasePresenter;

public interface UserCardContract {
	interface UserPresenter<D> extends BasePresenter {
		void setRid(String rid);

		void setForbidSpeak(boolean isForbid);

		void setAdmin(boolean isAdmin);

		boolean isForbidden();

		boolean isInRoom();

		void reportUser();
	}

	interface UserView<T> extends BaseView<UserPresenter<T>> {
		void showInfo(T info);

		void showForbidSpeak(boolean isForbid);

		void showRoleCode(int code);

		void showInRoom(boolean inRoom);

		void refresh();

		void hideLoading();
	}
}
