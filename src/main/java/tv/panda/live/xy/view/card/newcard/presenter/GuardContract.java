/*
 * Pairs a guard-card presenter that takes a room id with a view that shows user data and a guard
 * icon URL.
 */
package tv.panda.live.xy.view.card.newcard.presenter;

import tv.panda.live.util.BaseView;
import tv.panda.live.util.BasePresenter;

public interface GuardContract {
	interface GuardPresenter<D> extends BasePresenter {
		void setRid(String rid);
	}

	interface GuardView<T> extends BaseView<GuardPresenter<T>> {
		void showInfo(T data);
		void showGuardIcon(String guardIconUrl);
	}
}
