package tv.panda.live.biz2.gamepk;

import java.util.Map;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.t;
import retrofit2.b.u;

import tv.panda.live.biz2.model.gamepk.GamePKCommandModel;
import tv.panda.live.biz2.model.gamepk.GamePKInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKRankModel;
import tv.panda.live.biz2.model.gamepk.GamePKRecordModel;
import tv.panda.live.biz2.model.gamepk.GamePKSearchUserInfoModel;
import tv.panda.live.biz2.model.gamepk.GamePKSettingModel;
import tv.panda.live.biz2.model.gamepk.GamePkModel;

public interface GamePkService {

	@f(a = "/ajax_gamepk_hostinfo")
	Call<GamePKInfoModel> getHostInfo(@t(a = "hostid") String hostId);

	@f(a = "/ajax_gamepk_rank_list")
	Call<GamePKRankModel> getRank();

	@f(a = "/ajax_gamepk_record")
	Call<GamePKRecordModel> getRecord(@t(a = "hostid") String hostId);

	@f(a = "/ajax_game_pk_apply")
	Call<GamePKCommandModel> applyPk(@t(a = "torid") int hostId);

	@f(a = "/ajax_game_pk_rand")
	Call<GamePKCommandModel> randomPk(@t(a = "is_auto") int isAuto);

	/**
	 * cancelPk, respondPk, searchUser and setPkLevel take a map, so the caller decides which keys
	 * appear on each request.
	 */
	@f(a = "/ajax_game_pk_cancel")
	Call<GamePKCommandModel> cancelPk(@u Map<String,String> map);

	@f(a = "/ajax_game_pk_response")
	Call<GamePKCommandModel> respondPk(@u Map<String,String> map);

	@f(a = "/ajax_search")
	Call<GamePKSearchUserInfoModel> searchUser(@u Map<String,String> map);

	@f(a = "/ajax_gamepk_info")
	Call<GamePkModel> getPkInfo(@t(a = "hostid") String hostId);

	@f(a = "/ajax_game_pk_setting")
	Call<GamePKSettingModel> setPkLevel(@u Map<String,String> map);

	/**
	 * Same path as setPkLevel. This variant fixes the parameter names to type and is_auto instead
	 * of taking a map.
	 */
	@f(a = "/ajax_game_pk_setting")
	Call<GamePKSettingModel> setPkSetting(@t(a = "type") String key, @t(a = "is_auto") int val);
}
