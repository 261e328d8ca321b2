/*
 * One ranking row; a uid of 0 marks an empty slot in GiftAdapter.
 */
package tv.panda.live.panda.giftrank;

/**
 *  每个排行数据显示的数据bean
 */

public class RankBean {

	public int uid = 0;
	public String nickname = "";
	public String avatar = "";
	public int level = 0;

}
