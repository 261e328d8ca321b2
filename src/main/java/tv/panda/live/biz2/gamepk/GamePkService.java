/*
 * Declares the game PK Retrofit endpoints used by GamePkRequest, all as GET requests whose inputs
 * travel in the query string, either as named parameters or as a caller-built map.
 */
package tv.panda.live.biz2.gamepk;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.panda.live.biz2.model.gamepk.GamePKCommandModel;
import tv.panda.live.biz2.model.gamepk.GamePKInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKRankModel;
import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;
import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKSettingModel;
import tv.panda.live.biz2.model.gamepk.GamePkModel;

public interface GamePkService {

	@GET("/ajax_gamepk_hostinfo")
	Call<GamePKInfoModel> getHostInfo(@Query("hostid") String hostId);

	@GET("/ajax_gamepk_rank_list")
	Call<GamePKRankModel> getRank();

	@GET("/ajax_gamepk_record")
	Call<GamePKRecordModel> getRecord(@Query("hostid") String hostId);

	/**
	 * The Java parameter is named hostId but is sent as torid.
	 */
	@GET("/ajax_game_pk_apply")
	Call<GamePKCommandModel> applyPk(@Query("torid") int hostId);

	@GET("/ajax_game_pk_rand")
	Call<GamePKCommandModel> randomPk(@Query("is_auto") int isAuto);

	/**
	 * Each map entry becomes one query parameter, so an empty map sends the bare path.
	 */
	@GET("/ajax_game_pk_cancel")
	Call<GamePKCommandModel> cancelPk(@QueryMap Map<String,String> map);

	@GET("/ajax_game_pk_response")
	Call<GamePKCommandModel> respondPk(@QueryMap Map<String,String> map);

	@GET("/ajax_search")
	Call<GamePKSearchUserInfoModel> searchUser(@QueryMap Map<String,String> map);

	@GET("/ajax_gamepk_info")
	Call<GamePkModel> getPkInfo(@Query("hostid") String hostId);

	/**
	 * This and setPkSetting share one path; the type parameter, lv or auto as set by
	 * GamePkRequest, tells the two settings apart.
	 */
	@GET("/ajax_game_pk_setting")
	Call<GamePKSettingModel> setPkLevel(@QueryMap Map<String,String> map);

	@GET("/ajax_game_pk_setting")
	Call<GamePKSettingModel> setPkSetting(@Query("type") String key, @Query("is_auto") int val);
}
