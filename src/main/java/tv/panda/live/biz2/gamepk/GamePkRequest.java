/*
 * Groups the game PK calls into one shared helper. Each method turns its arguments into either
 * direct GamePkService parameters or a query map, wraps the matching service call in a one-off
 * anonymous ApiRequest bound to the caller's lifecycle owner and listener, tags it with a fixed
 * request code and executes it at once. Maps are built before the anonymous class so it can
 * capture them as final locals. No state is kept between calls; updatePkLevel and updatePkAuto hit
 * the same setting endpoint and share one request code.
 */
package tv.panda.live.biz2.gamepk;

import android.arch.lifecycle.LifecycleOwner;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

import tv.panda.live.biz2.model.gamepk.GamePKCommandModel;
import tv.panda.live.biz2.model.gamepk.GamePKInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKRankModel;
import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;
import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKSettingModel;
import tv.panda.live.biz2.model.gamepk.GamePkModel;
import tv.panda.live.net2.ApiRequest;
import tv.panda.live.net2.RequestListener;

public class GamePkRequest {

	private static GamePkRequest instance;

	/**
	 * Private so the only way in is getInstance, which builds the instance lazily and rechecks
	 * under the class lock.
	 */
	private GamePkRequest() {
	}

	public static GamePkRequest getInstance() {
		if (instance == null) {
			synchronized (GamePkRequest.class) {
				if (instance == null) {
					instance = new GamePkRequest();
				}
			}
		}
		return instance;
	}

	/**
	 * hostId goes straight into the hostid query parameter, as in loadRecord and loadPkInfo.
	 */
	public void loadHostInfo(LifecycleOwner lifecycleOwner, final String hostId,
	                         RequestListener<GamePKInfoModel> listener) {
		new ApiRequest<GamePKInfoModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKInfoModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).getHostInfo(hostId);
			}

			@Override
			protected String getRequestCode() {
				return "0220";
			}
		}.execute();
	}


	public void loadRank(LifecycleOwner lifecycleOwner, RequestListener<GamePKRankModel> listener) {
		new ApiRequest<GamePKRankModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKRankModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).getRank();
			}

			@Override
			protected String getRequestCode() {
				return "0221";
			}
		}.execute();
	}


	public void loadRecord(LifecycleOwner lifecycleOwner, final String hostId,
	                       RequestListener<GamePKRecordModel> listener) {
		new ApiRequest<GamePKRecordModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKRecordModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).getRecord(hostId);
			}

			@Override
			protected String getRequestCode() {
				return "0222";
			}
		}.execute();
	}


	/**
	 * torid is sent as an int here, whereas cancelPk takes it as a string and may leave it out.
	 */
	public void applyPk(LifecycleOwner lifecycleOwner, final int torid,
	                    RequestListener<GamePKCommandModel> listener) {
		new ApiRequest<GamePKCommandModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKCommandModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).applyPk(torid);
			}

			@Override
			protected String getRequestCode() {
				return "0226";
			}
		}.execute();
	}


	/**
	 * isAuto is forwarded untouched as the is_auto query parameter; no range is checked.
	 */
	public void randomPk(LifecycleOwner lifecycleOwner, final int isAuto,
	                     RequestListener<GamePKCommandModel> listener) {
		new ApiRequest<GamePKCommandModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKCommandModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).randomPk(isAuto);
			}

			@Override
			protected String getRequestCode() {
				return "0223";
			}
		}.execute();
	}


	/**
	 * An empty or null toRid leaves the map empty, so the cancel request goes out with no torid
	 * parameter at all.
	 */
	public void cancelPk(LifecycleOwner lifecycleOwner, String toRid,
	                     RequestListener<GamePKCommandModel> listener) {
		final Map<String, String> map = new HashMap<>();
		if (!TextUtils.isEmpty(toRid)) {
			map.put("torid", toRid);
		}
		new ApiRequest<GamePKCommandModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKCommandModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).cancelPk(map);
			}

			@Override
			protected String getRequestCode() {
				return "0224";
			}
		}.execute();
	}


	/**
	 * Both values are sent only together: if either is null or empty the map stays empty and the
	 * request carries neither fromrid nor isagree.
	 */
	public void respondPk(LifecycleOwner lifecycleOwner, String fromrid, String isagree,
	                      RequestListener<GamePKCommandModel> listener) {
		final Map<String, String> map = new HashMap<>();
		if (!TextUtils.isEmpty(fromrid) && !TextUtils.isEmpty(isagree)) {
			map.put("fromrid", fromrid);
			map.put("isagree", isagree);
		}
		new ApiRequest<GamePKCommandModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKCommandModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).respondPk(map);
			}

			@Override
			protected String getRequestCode() {
				return "0229";
			}
		}.execute();
	}


	/**
	 * Always asks for the first page of up to 100 results, filtered by is_gamepk=1 and status=2.
	 * roomId wins over key: roomId "123" with key "abc" sends roomid=123 only, roomId "" with key
	 * "abc" sends keyword=abc, and with both empty only the four fixed parameters go out.
	 */
	public void searchUser(LifecycleOwner lifecycleOwner, String roomId, String key,
	                       RequestListener<GamePKSearchUserInfoModel> listener) {

		final Map<String, String> map = new HashMap<>();
		map.put("pageno", "1");
		map.put("pagenum", "100");
		map.put("is_gamepk", "1");
		map.put("status", "2");

		if (!TextUtils.isEmpty(roomId)) {
			map.put("roomid", roomId);
		}else if(!TextUtils.isEmpty(key)) {
			map.put("keyword", key);
		}

		new ApiRequest<GamePKSearchUserInfoModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKSearchUserInfoModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).searchUser(map);
			}

			@Override
			protected String getRequestCode() {
				return "0225";
			}
		}.execute();
	}


	public void loadPkInfo(LifecycleOwner lifecycleOwner, final String hostId,
	                       RequestListener<GamePkModel> listener) {
		new ApiRequest<GamePkModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePkModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).getPkInfo(hostId);
			}

			@Override
			protected String getRequestCode() {
				return "0227";
			}
		}.execute();
	}


	/**
	 * level must not be null, since Retrofit rejects null values in a query map; type=lv tells the
	 * shared setting endpoint which setting to change.
	 */
	public void updatePkLevel(LifecycleOwner lifecycleOwner, String level,
	                           RequestListener<GamePKSettingModel> listener) {
		final Map<String, String> map = new HashMap<>();
		map.put("type", "lv");
		map.put("level", level);
		new ApiRequest<GamePKSettingModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKSettingModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).setPkLevel(map);
			}

			@Override
			protected String getRequestCode() {
				return "0228";
			}
		}.execute();
	}


	/**
	 * Uses the same setting endpoint and request code as updatePkLevel, but selects it with
	 * type=auto and sends isAuto as is_auto.
	 */
	public void updatePkAuto(LifecycleOwner lifecycleOwner, final int isAuto,
	                           RequestListener<GamePKSettingModel> listener) {
		new ApiRequest<GamePKSettingModel>(lifecycleOwner, listener) {
			@Override
			public Call<GamePKSettingModel> createCall(Retrofit retrofit) {
				return retrofit.create(GamePkService.class).setPkSetting("auto", isAuto);
			}

			@Override
			protected String getRequestCode() {
				return "0228";
			}
		}.execute();
	}

}
